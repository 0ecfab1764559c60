package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.measure.CalibrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Blood pressure calibration: coefficients from the watch, cuff values typed in, three uploads. */
@RunWith(RobolectricTestRunner.class)
public class Ppt0SurveyActivityTest {

	private Backend backend;
	private VitaPhoneApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000204", "secret1");
		Backend.logIn("13800000204", "secret1");
		app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		// the profile a new account completes after its first login
		UserInfo user = app.getUserInfo();
		user.setHeight("170");
		user.setWeight("65");
		user.setBirthdate(315532800000L);
		Object[] code = new Object[1];
		// The callback stores its first argument in a one-element array, because the lambda can
		// only capture effectively final locals; any reply code ends the wait, not only success.
		new UploadRequest((c, data, urlId, connectionId) -> code[0] = c).updateUserInfo(user);
		Backend.await("the profile", () -> code[0] != null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Returns the screen so the caller can check its toast or wait for it to finish.
	 */
	private SyncNibpActivity submit(Intent intent, String sys, String dia) {
		SyncNibpActivity screen = Robolectric.buildActivity(SyncNibpActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_sync_sys)).setText(sys);
		((EditText) screen.findViewById(R.id.et_sync_dia)).setText(dia);
		screen.findViewById(R.id.btn_submit).performClick();
		return screen;
	}

	private ChangeCaliValueBean storedCalibration() {
		// result[0] holds the reply code and result[1] the bean; once result[0] is set, the reply
		// has arrived.
		Object[] result = new Object[2];
		new CalibrationManager((state, code, bean) -> {
			result[0] = code;
			result[1] = bean;
		}).requestCalibration(String.valueOf(app.getUserInfo().getPid()), 0);
		Backend.await("the stored calibration", () -> result[0] != null);
		// Only code 1 yields the bean; any other code gives null, which the refusal test relies
		// on.
		return (Integer) result[0] == 1 ? (ChangeCaliValueBean) result[1] : null;
	}

	@Test
	public void coefficientsFromTheWatchAndTheCuffValuesAreStoredOnTheServer() {
		StandInWatch watch = StandInWatch.connect(app);
		Ppt0SurveyActivity survey = Robolectric.buildActivity(Ppt0SurveyActivity.class).setup().get();
		// Raw IEEE 754 bits, sent high byte first: 1.5f is 0x3FC00000, sent as 0x3F, 0xC0, 0, 0.
		// >>> fills with zeros, so the top byte needs no mask even for the negative bits of
		// -2.25f. >>> binds tighter than &, so each lower byte is shifted and then masked.
		int a = Float.floatToIntBits(1.5f);
		int b = Float.floatToIntBits(-2.25f);
		// one packet of one (type and lead nibbles), 8 bytes: two big-endian floats
		watch.send(0x48, 8, 0x11, a >>> 24, a >>> 16 & 0xFF, a >>> 8 & 0xFF, a & 0xFF,
				b >>> 24, b >>> 16 & 0xFF, b >>> 8 & 0xFF, b & 0xFF);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(survey).getNextStartedActivity();
		assertEquals(SyncNibpActivity.class.getName(), next.getComponent().getClassName());

		SyncNibpActivity screen = submit(next, "120", "80");
		// Waits for the screen to finish, which the test takes as the three uploads being done.
		Backend.await("the three uploads", screen::isFinishing);
		assertEquals(screen.getString(R.string.calibrate_success), ShadowToast.getTextOfLatestToast());

		ChangeCaliValueBean stored = storedCalibration();
		assertEquals(120, stored.getSys());
		assertEquals(80, stored.getDia());
		assertEquals(3, stored.getBptagNumber());
		assertArrayEquals(new float[]{1.5f, -2.25f}, stored.getCaliArray(), 0f);
	}

	@Test
	public void aSystolicBelowTheDiastolicIsRefused() {
		// An empty bean is enough here, because the refusal comes from the typed values alone.
		Intent intent = new Intent().putExtra("changeCaliValueBean", new ChangeCaliValueBean());
		SyncNibpActivity screen = submit(intent, "80", "120");

		assertEquals(screen.getString(R.string.nibp_not_correct), ShadowToast.getTextOfLatestToast());
		// Null means the server's reply code was not 1, so nothing was stored for this user.
		assertEquals(null, storedCalibration());
	}
}
