package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.HrvDataBean;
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
public class HrvSurveyActivityTest {

	/**
	 * Intervals in milliseconds; the seven sum to 5600, an average of 800 ms, so the 150 s the
	 * assessment needs takes about 188 beats.
	 */
	private static final int[] RR = {760, 800, 840, 820, 780, 810, 790};

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000201", "secret1");
		Backend.logIn("13800000201", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** 150 s of beats from the watch give an HRV assessment, which is shown, stored and uploaded. */
	@Test
	public void beatsFromTheWatchGiveAnAssessmentThatIsStoredAndUploaded() {
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		HrvSurveyActivity survey = Robolectric.buildActivity(HrvSurveyActivity.class).setup().get();

		// The cap of 400 beats is about 320 s at 800 ms, well beyond 150 s; the loop ends earlier,
		// once the result screen is started.
		for (int i = 0; shadowOf(survey).peekNextStartedActivity() == null && i < 400; i++) {
			int rr = RR[i % RR.length];
			watch.send(0x40, 0, 75);                                           // heart rate
			// The interval is split: its low nibble goes into the high half of the first byte and
			// its remaining bits into the third byte, so 760 ms (0x2F8) is sent as 0x80, 0, 47.
			watch.send(0x0B, (rr & 0x0F) << 4, 0, rr >> 4, 0, 0, 0, 0, 0, 0);  // pulse interval
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rr));
		}
		Intent result = shadowOf(survey).getNextStartedActivity();
		assertEquals(HrvSurveyResultActivity.class.getName(), result.getComponent().getClassName());

		HrvSurveyResultActivity shown = Robolectric.buildActivity(HrvSurveyResultActivity.class, result).setup().get();
		assertEquals("75", ((TextView) shown.findViewById(R.id.tv_hr)).getText().toString());
		HrvDataBean stored = new Select().from(HrvDataBean.class).executeSingle();
		// Only a positive tired score is checked, not an exact value.
		assertTrue(stored.getTired() > 0);
		Backend.await("the upload", () -> HrvDataBean.getNotAllData().isEmpty());
	}
}
