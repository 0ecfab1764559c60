package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.Spo2DataBean;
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
public class Spo2SurveyActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000203", "secret1");
		Backend.logIn("13800000203", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * 30 s of heart rates from the watch give the SpO2 result (started as WearActivity starts it for
	 * index 5, which no caller sets), shown, stored and uploaded.
	 */
	@Test
	public void heartRatesFromTheWatchGiveAResultThatIsStoredAndUploaded() {
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		Spo2SurveyActivity training = Robolectric.buildActivity(Spo2SurveyActivity.class).setup().get();

		for (int i = 0; shadowOf(training).peekNextStartedActivity() == null && i < 400; i++) {
			watch.send(0x32);                  // heartbeat
			watch.send(0x40, 0, 72);           // heart rate
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		Intent result = shadowOf(training).getNextStartedActivity();
		assertEquals(Spo2SurveyResultActivity.class.getName(), result.getComponent().getClassName());

		Spo2SurveyResultActivity shown = Robolectric.buildActivity(Spo2SurveyResultActivity.class, result).setup().get();
		assertEquals("72", ((TextView) shown.findViewById(R.id.tv_hr)).getText().toString());
		int spo2 = Integer.parseInt(((TextView) shown.findViewById(R.id.tv_spo2)).getText().toString());
		assertTrue(spo2 >= 97 && spo2 <= 99);
		Backend.await("the upload", () -> Spo2DataBean.getNotAllData().isEmpty());
	}
}
