/*
 * Walks from login through home's slide menu, settings and the measure-mode screen, then checks
 * that home's measure button follows the chosen mode. The backend and a logged-in account are set
 * up inside the test, and the watch is bound and answered before any mode is chosen. Two choices
 * are made on the same home in order: continuous mode must open NibpContinueSurveyActivity, then
 * 24-hour mode must lead to a record that home shows and that DynamicMeasureTable holds exactly
 * once.
 */
package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.measure.NibpContinueSurveyActivity;
import com.draralor.vitaphone.activity.measure.WatchHome;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.util.DevicePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measure mode chosen in the settings decides what home's "measure" starts. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSelectShowActivityTest {

	private Backend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Waits with Backend.advance until the activity has a queued start, then pops it. Peeking in
	 * the condition leaves the intent in place, and popping it afterwards means the next call only
	 * sees starts made after this one.
	 */
	private static Intent awaitStarted(Activity from) {
		Backend.advance("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Home's slide menu, settings, measure mode: picks one item there. */
	private static void choose(MainActivity home, int item) {
		home.findViewById(R.id.ll_setting).performClick();
		// Each screen is built from the intent the previous screen really started, so whatever
		// extras it passed are used; setup() runs create, start and resume.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, awaitStarted(home)).setup().get();
		settings.findViewById(R.id.ll_measure_setting).performClick();
		MeasureSelectShowActivity select = Robolectric.buildActivity(MeasureSelectShowActivity.class,
				awaitStarted(settings)).setup().get();
		// Only the click on the selection screen is made here; its effect is checked later through
		// home's measure button, on the same home instance.
		select.findViewById(item).performClick();
	}

	@Test
	public void homeMeasureFollowsTheChosenMode() throws Exception {
		backend = Backend.start();
		backend.register("13800000210", "secret1");
		Backend.logIn("13800000210", "secret1");
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, so permission checks made by home
		// pass under Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		WatchHome.calibrate(1.5f, -2.25f);
		DevicePrefs.saveDeviceMac(StandInWatch.MAC); // the bind the binding screen leaves behind
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandInWatch.answer(); // home connects the bound watch

		// continuous: "measure" opens the continuous measurement
		choose(home, R.id.rl_conutine_item);
		home.findViewById(R.id.btn_measure).performClick();
		// awaitStarted also consumes this intent, so the wait after the 24-hour choice cannot
		// match the continuous screen again.
		assertEquals(NibpContinueSurveyActivity.class.getName(), awaitStarted(home).getComponent().getClassName());

		// 24-hour: "measure" sends the plan and starts a record, which home then shows
		choose(home, R.id.rl_dynamic_item);
		home.findViewById(R.id.btn_measure).performClick();
		// The 24-hour start goes out to the watch and back, so a single idle is not enough; the
		// test waits until home's record panel turns visible.
		Backend.advance("the 24-hour record", () -> home.findViewById(R.id.ll_has_dynamic_measure).getVisibility() == View.VISIBLE);
		// Exactly one stored row is expected for the logged-in user's pid, so the earlier
		// continuous run left no 24-hour record.
		assertEquals(1, DynamicMeasureTable.findItemDataOffsetByCountNoType(
				String.valueOf(app.getUserInfo().getPid()), 0, 10, 0).size());
	}
}
