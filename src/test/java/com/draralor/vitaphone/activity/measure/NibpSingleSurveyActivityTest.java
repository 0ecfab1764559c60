package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.measure.CaliValueHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NibpSingleSurveyActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000205", "secret1");
		Backend.logIn("13800000205", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A single BP measurement: readings and the result from the watch are shown, stored and uploaded. */
	@Test
	public void theWatchsResultIsShownStoredAndUploaded() {
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		// the calibration the main screen holds for the user before it opens the measurement
		ChangeCaliValueBean calibration = new ChangeCaliValueBean();
		// Tag and tag number are filled in the way a stored calibration carries them.
		calibration.setBptag("123456789012345678901234567890");
		calibration.setBptagNumber(3);
		calibration.setSys(120);
		calibration.setDia(80);
		calibration.setCaliArray(new float[]{1.5f, -2.25f});
		CaliValueHolder.getInstance().setCaliValue(calibration);
		NibpSingleSurveyActivity survey = Robolectric.buildActivity(NibpSingleSurveyActivity.class).setup().get();

		// Up to 120 one-second steps; all three packets go out on every step, and the loop stops
		// once the survey starts its next activity.
		for (int i = 0; shadowOf(survey).peekNextStartedActivity() == null && i < 120; i++) {
			watch.send(0x06, 0, 72);                        // heart rate
			watch.send(0x07, 0, 121, 0, 79);                // running sys / dia
			watch.send(0x34, 0x02, 0, 121, 0, 79, 0, 72);   // result sys, dia, hr
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Intent result = shadowOf(survey).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());

		ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		// Runs the tasks the result screen posted during setup before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("121", ((TextView) shown.findViewById(R.id.tv_sys)).getText().toString());
		assertEquals("79", ((TextView) shown.findViewById(R.id.tv_dia)).getText().toString());
		Backend.await("the upload", () -> ResultTable.findAllNotUploadConttrastFromDB().isEmpty());
		// The queue of rows not yet uploaded has just emptied, and the first uploaded row is taken
		// as this measurement's.
		ResultTable stored = ResultTable.findAllUploadConttrastFromDB().get(0);
		assertEquals(121, stored.getSys());
		assertEquals(72, stored.getHr());
	}

	/** A single BP from the home menu: the watch asks for coefficients it lacks, and the user's, from the server, reach it. */
	@Test
	public void theUsersCoefficientsReachTheWatch() {
		// Values step by 0.25 from -3 up to 11.75 (i = 59); quarter steps are exact in float,
		// which lets the comparison below use zero tolerance.
		float[] coefficients = new float[60];  // two packets: the first holds the user and 58 values
		for (int i = 0; i < coefficients.length; i++) {
			coefficients[i] = i * 0.25f - 3;
		}
		WatchHome.calibrate(coefficients);
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		DeviceInfo.getInstance().setBindState(2);  // bound before
		WatchHome.single(Robolectric.buildActivity(MainActivity.class).setup().get());

		// The wait ends once coefficients() returns non-null, and the whole array is then
		// compared.
		Backend.advance("the coefficients", () -> watch.coefficients() != null);
		assertArrayEquals(coefficients, watch.coefficients(), 0f);
	}

	/** A single BP from the home menu: the watch's ECG reaches the measurement's ECG wave. */
	@Test
	public void theWatchsEcgReachesTheWave() {
		WatchHome.calibrate(1.5f, -2.25f);
		StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		DeviceInfo.getInstance().setBindState(2);  // bound before
		NibpSingleSurveyActivity survey = WatchHome.single(Robolectric.buildActivity(MainActivity.class).setup().get());

		// 500 samples is one second at the 500-per-second rate the replay test divides by.
		Backend.advance("a second of ECG", () -> WatchHome.ecgSamples(survey) >= 500);
	}
}
