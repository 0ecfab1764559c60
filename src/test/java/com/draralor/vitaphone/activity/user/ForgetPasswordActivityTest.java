/*
 * Resets a forgotten password with an SMS code. The backend's recorded code for the phone is typed
 * back, and the test checks that the login screen follows and that the server accepts the new
 * password. The account is registered but never logged in, as a user who forgot the password would
 * be.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password is reset with an SMS code; the login screen follows. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private static final String PHONE = "13800000031";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void passwordIsResetWithSmsCode() {
		ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_input_account)).setText(PHONE);
		activity.findViewById(R.id.btn_send).performClick();
		// Sending the code is asynchronous; backend.server.lastCode stays null until the server
		// has issued one for this phone.
		Backend.await("the code", () -> backend.server.lastCode(PHONE) != null);
		((EditText) activity.findViewById(R.id.et_input_password)).setText("newpass2");
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText("newpass2");
		((EditText) activity.findViewById(R.id.et_input_vericode)).setText(backend.server.lastCode(PHONE));
		activity.findViewById(R.id.btn_finish).performClick();
		Backend.await("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A login code of 0 with the new password shows that the server stored it.
		assertEquals(0, backend.loginCode(PHONE, "newpass2"));
	}
}
