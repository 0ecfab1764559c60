/*
 * Checks that PhoneListActivity, opened from the phone-list entry of AddFriendActivity, lists the
 * phone's contacts. The nested Contacts provider is registered under ContactsContract.AUTHORITY in
 * setUp, so every contacts query the screen makes gets the same single row. The backend only needs
 * one logged-in user.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneListActivityTest {

	/** The host's contacts provider, holding one phone entry. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// These column names are ContactsContract's display name, data1 (which a phone row
			// uses for the number) and row id.
			MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1", "_id"});
			cursor.addRow(new Object[]{"Zhang San", "13800003002", 7});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800003001", "secret1");
		Friends.login("13800003001");
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// create attaches the provider to the contacts authority, so content resolver queries for
		// that authority reach it.
		Robolectric.buildContentProvider(Contacts.class).create(info);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void phoneContactsAreListed() {
		// as the friends screen's add button opens it
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.rl_phone_list).performClick();
		// The started intent is taken at once, with no wait, so the click must start the screen
		// synchronously.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(PhoneListActivity.class.getName(), next.getComponent().getClassName());

		PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class, next).setup().get();
		ListView list = phones.findViewById(R.id.lv_phone_list);
		// One row in the provider must give exactly one row in the list.
		assertEquals(1, list.getAdapter().getCount());
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_phone_display_name);
		assertEquals("Zhang San", name.getText().toString());
	}
}
