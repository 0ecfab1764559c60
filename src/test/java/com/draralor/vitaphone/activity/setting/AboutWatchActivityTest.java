package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.util.DevicePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutWatchActivityTest {

	private Backend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Home's watch menu, "about the watch": the software, algorithm and hardware versions the watch reports, each in its row. */
	@Test
	public void eachVersionTheWatchReportsIsShownInItsRow() throws Exception {
		backend = Backend.start();
		backend.register("13800000209", "secret1");
		Backend.logIn("13800000209", "secret1");
		Context app = RuntimeEnvironment.getApplication();
		// Grants every permission the app's manifest requests, taken from its own package info.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		DevicePrefs.saveDeviceMac(StandInWatch.MAC); // the bind the binding screen leaves behind
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandInWatch.answer(); // home connects the bound watch

		home.findViewById(R.id.btn_right).performClick();
		LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.ll_container);
		// Every matching row is clicked, and the loop does not stop at the first match.
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView row = menu.getChildAt(i).findViewById(R.id.tv_menu);
			if (row != null && row.getText().toString().equals(home.getString(R.string.my_watch_about_watch))) {
				row.performClick();
			}
		}
		Intent about = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutWatchActivity.class.getName(), about.getComponent().getClassName());
		AboutWatchActivity screen = Robolectric.buildActivity(AboutWatchActivity.class, about).setup().get();
		// Half a second of looper time lets the watch's version replies reach the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// the stand-in reports software 2.0.0.0, algorithm 2.0.0.0 and hardware 1.0.0.0
		assertEquals("2.0.0.0", ((TextView) screen.findViewById(R.id.tv_watch_software_version)).getText().toString());
		assertEquals("2.0.0.0", ((TextView) screen.findViewById(R.id.tv_parameter_software_version)).getText().toString());
		assertEquals("1.0.0.0", ((TextView) screen.findViewById(R.id.tv_watch_hardware_version)).getText().toString());
	}
}
