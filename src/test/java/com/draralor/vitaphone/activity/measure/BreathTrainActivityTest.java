/*
 * Tests BreathTrainActivity fed by StandInWatch. Heart rates go to the watch every half second of
 * main-looper time until the training starts its result screen. That screen is then built from the
 * started intent and its average, low and high are checked. Finally the test waits until
 * HrDataBean.getNotAllData returns nothing.
 */
package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.device.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BreathTrainActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000202", "secret1");
		Backend.logIn("13800000202", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Two minutes of heart rates from the watch give the training's average, low and high, stored and uploaded. */
	@Test
	public void heartRatesFromTheWatchGiveTheTrainingResultThatIsStoredAndUploaded() {
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		BreathTrainActivity training = Robolectric.buildActivity(BreathTrainActivity.class).setup().get();

		// The loop ends as soon as the training starts any screen, and after at most 400 rounds,
		// which is 200 seconds of looper time.
		for (int i = 0; shadowOf(training).peekNextStartedActivity() == null && i < 400; i++) {
			// i % 3 cycles 0, 1, 2, which gives 70, 72 and 74; over any whole number of cycles the
			// mean is exactly 72.
			watch.send(0x06, 0, 70 + 2 * (i % 3)); // heart rate 70, 72, 74
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		Intent result = shadowOf(training).getNextStartedActivity();
		// The first started screen must be the result screen; a loop that ran out with nothing
		// started fails here.
		assertEquals(BreathTrainResultActivity.class.getName(), result.getComponent().getClassName());

		BreathTrainResultActivity shown = Robolectric.buildActivity(BreathTrainResultActivity.class, result).setup().get();
		assertEquals("72", ((TextView) shown.findViewById(R.id.tv_ave_hr)).getText().toString());
		assertEquals("70", ((TextView) shown.findViewById(R.id.tv_min_hr)).getText().toString());
		assertEquals("74", ((TextView) shown.findViewById(R.id.tv_max_hr)).getText().toString());
		Backend.await("the upload", () -> HrDataBean.getNotAllData().isEmpty());
	}
}
