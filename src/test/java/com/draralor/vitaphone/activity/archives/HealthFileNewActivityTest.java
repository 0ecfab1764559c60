/*
 * Drives the health-file editor through Robolectric against a local backend, with one test per
 * tab. Each test opens the screen with open(), fills fields or ticks boxes, and taps
 * btn_healthfile_right. It then waits for the save toast and reads the stored record back with
 * Session.ask to compare it with what was entered. setUp starts the backend and logs in the
 * account before every test, and tearDown stops the backend afterwards.
 */
package com.draralor.vitaphone.activity.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthFileNewActivityTest {

	private Backend backend;
	private String pid;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// pid is the account key that every later Session.ask query passes when it reads a stored
		// record back.
		pid = Session.loginWithProfile(backend, "13800000101");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void generalTabSavesNameAndWeight() throws Exception {
		HealthFileNewActivity activity = open();
		EditText surname = activity.findViewById(R.id.et_yibanqingkuang_xingshi);
		surname.setText("王");
		((EditText) activity.findViewById(R.id.et_yibanqingkuang_weight)).setText("61.5");
		activity.findViewById(R.id.btn_healthfile_right).performClick();
		// The wait orders the read-back after the save, so the profile query cannot reach the
		// server before the upload.
		awaitSaved(activity);

		JSONObject profile = (JSONObject) Session.ask(r -> r.userProfile(pid));
		assertEquals("王", profile.getString("surname"));
		assertEquals("61.5", profile.getString("weight"));
	}

	@Test
	public void familyTabSavesTheTickedDiseases() throws Exception {
		HealthFileNewActivity activity = open();
		// Only the first and third boxes are ticked. An unticked disease is expected to be stored
		// as "0" rather than left out, which the gxb assertion checks.
		activity.findViewById(R.id.tv_select_1).performClick();
		activity.findViewById(R.id.tv_select_3).performClick();
		activity.findViewById(R.id.btn_healthfile_right).performClick();
		awaitSaved(activity);

		JSONObject family = (JSONObject) Session.ask(r -> r.familyDisease(pid));
		assertEquals("1", family.getString("gxy"));
		assertEquals("0", family.getString("gxb"));
		assertEquals("1", family.getString("tnb"));
	}

	@Test
	public void tabsTakeEditsAndTryTheSaveAfterAFailedLoad() {
		// The backend is stopped before the screen opens, so every tab's load fails. The test
		// expects edits to still count as changes, and a save to end in the modify_history_fail
		// toast.
		backend.stop();
		HealthFileNewActivity activity = Robolectric.buildActivity(HealthFileNewActivity.class).setup().get();
		Session.ask(r -> r.generalCheck(pid)); // fails after the tabs' loads have failed
		activity.findViewById(R.id.tv_select_1).performClick();
		((EditText) activity.findViewById(R.id.et_xgjbs_shousuoya)).setText("130");
		((EditText) activity.findViewById(R.id.et_xuejigan)).setText("88.5");
		assertTrue("family", activity.isJzsChanged());
		assertTrue("disease", activity.isXgjbsChanged());
		assertTrue("exam", activity.isFzjcChanged());

		activity.findViewById(R.id.btn_healthfile_right).performClick();
		String failed = activity.getString(R.string.modify_history_fail);
		// Only the latest toast is compared, so an earlier message with other text cannot satisfy
		// the wait.
		Backend.await("the failed save", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void diseaseAndExamTabsSaveTogether() throws Exception {
		HealthFileNewActivity activity = open();
		((EditText) activity.findViewById(R.id.et_xgjbs_shousuoya)).setText("130");
		((EditText) activity.findViewById(R.id.et_xgjbs_shuzhangya)).setText("85");
		((EditText) activity.findViewById(R.id.et_xuejigan)).setText("88.5");
		activity.findViewById(R.id.btn_healthfile_right).performClick();
		awaitSaved(activity);

		// One tap saves two records. The pressures land in the disease record as sys and dia, and
		// et_xuejigan lands in the exam record as xjg.
		JSONObject disease = (JSONObject) Session.ask(r -> r.checkRelatedDisease1(pid));
		assertEquals("130", disease.getString("sys"));
		assertEquals("85", disease.getString("dia"));
		JSONObject exam = (JSONObject) Session.ask(r -> r.fuzhuCheck(pid));
		assertEquals("88.5", exam.getString("xjg"));
	}

	@Test
	public void systolicBelowDiastolicIsNotSaved() throws Exception {
		HealthFileNewActivity activity = open();
		((EditText) activity.findViewById(R.id.et_xgjbs_shousuoya)).setText("80");
		((EditText) activity.findViewById(R.id.et_xgjbs_shuzhangya)).setText("120");
		// 80 over 120 puts systolic below diastolic, so the save must be refused.
		activity.findViewById(R.id.btn_healthfile_right).performClick();

		// There is no wait here, because the refusal toast is expected to be shown at once on the
		// click.
		assertEquals(activity.getString(R.string.sys_cannot_be_less_than_dia), ShadowToast.getTextOfLatestToast());
		// JSONObject.NULL from the disease query means that nothing was stored for this account.
		assertEquals(JSONObject.NULL, Session.ask(r -> r.checkRelatedDisease1(pid)));
	}

	/**
	 * Builds the screen through its full lifecycle. It returns only after the profile has reached
	 * the surname field and the general-check round trip has finished, so callers must edit only
	 * after it returns.
	 */
	private HealthFileNewActivity open() {
		HealthFileNewActivity activity = Robolectric.buildActivity(HealthFileNewActivity.class).setup().get();
		EditText surname = activity.findViewById(R.id.et_yibanqingkuang_xingshi);
		Backend.await("the profile", () -> "张".equals(surname.getText().toString()));
		// The tabs count edits only once their loads are in (the general check follows the profile); the
		// app sends its requests one at a time, so this reply comes after all of theirs.
		Session.ask(r -> r.generalCheck(pid));
		return activity;
	}

	/**
	 * Uses showedToast rather than the latest toast, so a save_success toast still counts if
	 * another toast follows it.
	 */
	private static void awaitSaved(HealthFileNewActivity activity) {
		String saved = activity.getString(R.string.save_success);
		Backend.await("the save", () -> ShadowToast.showedToast(saved));
	}
}
