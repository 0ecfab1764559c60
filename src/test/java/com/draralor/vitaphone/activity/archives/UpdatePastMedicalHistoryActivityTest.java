/*
 * Checks the past medical history screen end to end against a test Backend: each test logs in an
 * account with a profile, opens the screen from the health archive and adds one disease row
 * through addDisease. One test picks a diagnosis date in the wheel dialog, saves, and expects the
 * success toast and a single pasthistory row on the server. The other saves without a date and
 * expects the refusal toast and no row.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.views.wheel.WheelView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePastMedicalHistoryActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Session.loginWithProfile(backend, "13800000151");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens the screen from the health archive's entry and adds one disease row. */
	private UpdatePastMedicalHistoryActivity addDisease(String name) {
		UpdatePastMedicalHistoryActivity activity = Session.fromArchive(R.id.tv_past_medical_history,
				UpdatePastMedicalHistoryActivity.class).get();
		activity.findViewById(R.id.ll_jb_add).performClick();
		// The row the add button created is child 0 of ll_add_jb, and the tests find it there
		// again.
		View row = ((ViewGroup) activity.findViewById(R.id.ll_add_jb)).getChildAt(0);
		((EditText) row.findViewById(R.id.et_input_name)).setText(name);
		return activity;
	}

	@Test
	public void addedDiseaseIsSent() {
		UpdatePastMedicalHistoryActivity activity = addDisease("胃炎");
		View row = ((ViewGroup) activity.findViewById(R.id.ll_add_jb)).getChildAt(0);
		row.findViewById(R.id.ll_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2012 - 1927);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(3);
		picker.findViewById(R.id.btn_submit).performClick();
		activity.findViewById(R.id.btn_complete).performClick();
		// The save is asynchronous, and the activity finishing shows that the reply arrived.
		Backend.await("the save", activity::isFinishing);

		assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = backend.server.rows("pasthistory");
		assertEquals(1, rows.size());
		assertTrue(String.valueOf(rows.get(0).get("disease")).startsWith("胃炎:201204"));
	}

	@Test
	public void diseaseWithoutDateIsRefused() {
		UpdatePastMedicalHistoryActivity activity = addDisease("胃炎");
		// No date was picked, so the save must stop at the date check and send nothing.
		activity.findViewById(R.id.btn_complete).performClick();

		assertEquals(activity.getString(R.string.disease_date_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.server.rows("pasthistory").size());
	}
}
