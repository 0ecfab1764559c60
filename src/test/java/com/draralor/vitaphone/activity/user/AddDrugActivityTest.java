/*
 * Adds a new drug through AddDrugActivity's dialog, then checks the round trip. The drug is sent
 * to the backend, found again in the list by its pinyin initials, and returned to the caller as
 * the DRUG extra with RESULT_OK. The test logs in first so the library update runs for a known
 * account.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Adding a commonly used drug that the drug library lacks: it is sent to the server, found by its initials and returned. */
@RunWith(RobolectricTestRunner.class)
public class AddDrugActivityTest {

	private static final String PHONE = "13800000101";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void newDrugIsAddedToTheLibraryAndReturned() {
		// The screen is started with an empty DRUGS list in its intent.
		Intent start = new Intent().putExtra("DRUGS", new ArrayList<>());
		AddDrugActivity activity = Robolectric.buildActivity(AddDrugActivity.class, start).setup().get();
		activity.findViewById(R.id.btn_add).performClick();
		// The latest dialog is the one btn_add just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input_drugs_name_please)).setText("缬沙坦");
		dialog.findViewById(R.id.btn_dialog_add).performClick();
		// The dialog closes only after the library update, so the test waits for it instead of
		// checking right away.
		Backend.await("the library update", () -> !dialog.isShowing());
		// 缬 is outside GB2312's first level; the drug is still found by its initials.
		((EditText) activity.findViewById(R.id.et_input_drugs_name_please)).setText("xst");
		ListView found = activity.findViewById(R.id.lv_drug);
		// Exactly one match is expected, so the search finds the new drug and nothing else.
		assertEquals(1, found.getAdapter().getCount());
		// The adapter builds the row directly, because Robolectric does not lay out the list;
		// clicking its name picks the drug.
		found.getAdapter().getView(0, null, found).findViewById(R.id.tv_drug).performClick();
		activity.findViewById(R.id.tv_add).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("缬沙坦", shadowOf(activity).getResultIntent().getStringExtra("DRUG"));
	}
}
