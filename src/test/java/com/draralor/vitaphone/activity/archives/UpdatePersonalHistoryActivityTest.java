/*
 * Checks that a drug allergy added on the personal history screen is saved. The test logs in an
 * account with a profile, opens the screen from the health archive, adds one allergy row, fills
 * its text and taps complete. It then expects the success toast and one healthprofile row whose
 * profile text contains the allergy.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePersonalHistoryActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Session.loginWithProfile(backend, "13800000161");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void addedDrugAllergyIsSent() {
		UpdatePersonalHistoryActivity activity = Session.fromArchive(R.id.tv_personal_history,
				UpdatePersonalHistoryActivity.class).get();
		// The add button's new row becomes child 0 of ll_add_ywgms, and its text field is filled
		// next.
		activity.findViewById(R.id.ll_ywgms_add).performClick();
		((EditText) ((ViewGroup) activity.findViewById(R.id.ll_add_ywgms)).getChildAt(0)
				.findViewById(R.id.et_title_content_in)).setText("青霉素");
		activity.findViewById(R.id.btn_complete).performClick();
		Backend.await("the save", activity::isFinishing);

		assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = backend.server.rows("healthprofile");
		assertEquals(1, rows.size());
		assertTrue(String.valueOf(rows.get(0).get("profile")).contains("青霉素"));
	}
}
