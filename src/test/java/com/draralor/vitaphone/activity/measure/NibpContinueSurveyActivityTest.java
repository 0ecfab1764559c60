package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.setting.MeasureSelectShowActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NibpContinueSurveyActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000209", "secret1");
		Backend.logIn("13800000209", "secret1");
		// Gives the user a two-coefficient calibration before any screen asks for one.
		WatchHome.calibrate(1.5f, -2.25f);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Continuous mode chosen in the settings: home's measure button opens the continuous screen with the watch's values. */
	@Test
	public void homeMeasuresContinuouslyAndShowsTheWatchsValues() throws Exception {
		// Done before home is built, so the choice of continuous mode is already stored when home
		// opens.
		Robolectric.buildActivity(MeasureSelectShowActivity.class).setup().get().findViewById(R.id.rl_conutine_item).performClick();
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		DeviceInfo.getInstance().setBindState(2);  // bound before
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_measure).performClick();
		Backend.advance("the continuous screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(NibpContinueSurveyActivity.class.getName(), started.getComponent().getClassName());

		NibpContinueSurveyActivity screen = Robolectric.buildActivity(NibpContinueSurveyActivity.class, started).setup().get();
		TextView sys = screen.findViewById(R.id.tv_nibp_sys_value);
		TextView dia = screen.findViewById(R.id.tv_nibp_dia_value);
		TextView hr = screen.findViewById(R.id.hr_value);
		// Both packets are sent again on every check, so the values arrive whenever the screen is
		// ready for them; the wait ends only when all three views match.
		Backend.advance("the watch's values", () -> {
			watch.send(0x06, 0, 72);              // heart rate
			watch.send(0x07, 0, 121, 0, 79);      // sys / dia
			return "121".equals(sys.getText().toString()) && "79".equals(dia.getText().toString()) && "72".equals(hr.getText().toString());
		});
		for (int second = 0; second < 5; second++) {   // the app's watchdog counts real seconds between heartbeats
			Thread.sleep(1000);
			// Idling after each real second runs whatever the watchdog has posted by then; no
			// packets are sent during these five seconds.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The screen is still open after five seconds without packets, which is what the pause is
		// for.
		assertFalse(screen.isFinishing());
	}
}
