/*
 * Tests SearchUserActivity's search by phone with two registered accounts, the first one logged
 * in. search() builds the screen, types the keyword and taps the search icon, then returns before
 * any answer arrives. The tests wait for the result list or the no-user view. They check that a
 * found stranger can be asked to be a friend, that an existing friend is not asked again, that an
 * unknown phone shows the no-user view, and that an empty search clears an earlier result.
 */
package com.draralor.vitaphone.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800002001", "secret1");
		backend.register("13800002002", "secret1");
		Friends.login("13800002001");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private SearchUserActivity search(String keyword) {
		// A new screen is built on each call, so every search starts from an empty list.
		SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_search_input)).setText(keyword);
		activity.findViewById(R.id.iv_search_ic).performClick();
		return activity;
	}

	@Test
	public void foundUserGetsAFriendRequest() {
		SearchUserActivity activity = search("13800002002");
		ListView list = activity.findViewById(R.id.lv_search);
		// The wait is for any row, and the exact count is asserted next, so an extra row fails the
		// test instead of timing out.
		Backend.await("the result", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13800002002", ((TextView) row.findViewById(R.id.tv_user_account)).getText().toString());
		View add = row.findViewById(R.id.tv_user_add);
		// The toast and the hidden button are asserted straight after the click, with no wait.
		add.performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.waiting_others_agreement),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, add.getVisibility());
	}

	@Test
	public void friendIsNotAskedAgain() {
		// befriend leaves 13800002001 logged in and already friends with 13800002002.
		Friends.befriend("13800002001", "13800002002");
		SearchUserActivity activity = search("13800002002");
		ListView list = activity.findViewById(R.id.lv_search);
		Backend.await("the result", () -> list.getAdapter().getCount() > 0);
		// Tapping add on a friend's row must give the is-friend toast instead of sending a
		// request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_user_add).performClick();

		assertEquals(activity.getString(R.string.is_friend_no_need_to_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownPhoneShowsNoUser() {
		SearchUserActivity activity = search("13800002999");
		View noUser = activity.findViewById(R.id.rl_no_user_item);
		// The no-user view must show, and the result list must be hidden.
		Backend.await("the answer", () -> noUser.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.lv_search).getVisibility());
	}

	@Test
	public void emptySearchAfterAResultClearsTheList() {
		SearchUserActivity activity = search("13800002002");
		ListView list = activity.findViewById(R.id.lv_search);
		Backend.await("the result", () -> list.getAdapter().getCount() > 0);

		((EditText) activity.findViewById(R.id.et_search_input)).setText("");
		activity.findViewById(R.id.iv_search_ic).performClick();
		// Running the main looper's queued work lets the cleared list take effect before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.input_can_not_null), ShadowToast.getTextOfLatestToast());
		// getCount is read on the ListView itself, which must report the cleared adapter as empty.
		assertEquals(0, list.getCount());
	}
}
