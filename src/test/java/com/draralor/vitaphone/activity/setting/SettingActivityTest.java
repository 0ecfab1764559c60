/*
 * Logs out from the settings screen and checks that the login screen is started, the saved
 * password is cleared and the application's account is emptied.
 */
package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static final String PHONE = "13800000061";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void logoutForgetsThePasswordAndOpensLogin() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The start of LoginActivity is read right away, with no waiting, so the logout is
		// expected to act synchronously on the click.
		settings.findViewById(R.id.ll_login_out).performClick();

		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(UserUtils.getSavedPassword());
		// The in-memory user info is reset as well, not only the saved preferences.
		assertEquals("", ((VitaPhoneApplication) settings.getApplication()).getUserInfo().getAccount());
	}
}
