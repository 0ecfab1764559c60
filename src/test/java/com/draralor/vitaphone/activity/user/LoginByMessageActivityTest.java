/*
 * Logs in with an SMS code, starting from the login screen's entry button. The phone is registered
 * beforehand, the code the backend issued is typed back, and the test checks that home is started
 * and the account is saved.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login by phone and SMS code, from the login screen's entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginByMessageActivityTest {

	private static final String PHONE = "13800000021";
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
	public void smsCodeLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_by_message).performClick();
		// The login screen's click starts LoginByMessageActivity synchronously, so its intent is
		// taken at once and used to build the screen.
		LoginByMessageActivity activity = Robolectric.buildActivity(LoginByMessageActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_input_account)).setText(PHONE);
		activity.findViewById(R.id.btn_send).performClick();
		// Waits until the backend has issued a code for this phone; sending it is asynchronous.
		Backend.await("the code", () -> backend.server.lastCode(PHONE) != null);
		((EditText) activity.findViewById(R.id.et_input_vericode)).setText(backend.server.lastCode(PHONE));
		activity.findViewById(R.id.btn_next).performClick();
		// The next button's login goes through the server, so the test waits for home to be
		// started.
		Backend.await("the home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The saved account is the phone number, even though no password was typed.
		assertEquals(PHONE, UserUtils.getSavedAccount());
	}
}
