/*
 * Changes the password on ModifyPasswordActivity and checks three outcomes against the backend and
 * the saved credentials. Every test registers and logs in the same account in setUp, then goes
 * through change(), which fills the form, clicks confirm and idles the main looper. A successful
 * change must finish the screen and update both the server and the locally saved password. A wrong
 * old password is refused by the server, and a new password equal to the old one is refused before
 * any request is sent.
 */
package com.draralor.vitaphone.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Changing the password from the settings, and the checks on the old one. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	private static final String PHONE = "13800000041";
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

	/**
	 * The new password is typed into both the new and the confirm fields, so the screen's mismatch
	 * check never triggers here.
	 */
	private ModifyPasswordActivity change(String oldPassword, String newPassword) {
		ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.update_password_password_old_input)).setText(oldPassword);
		((EditText) activity.findViewById(R.id.update_password_password_new_input)).setText(newPassword);
		((EditText) activity.findViewById(R.id.update_password_password_confirm_input)).setText(newPassword);
		// Cleared so that the latest toast can only come from this click, not from an earlier test
		// or screen.
		ShadowToast.reset();
		activity.findViewById(R.id.update_password_button_confirm).performClick();
		// Two seconds of main-looper time, enough for purely local checks; replies from the server
		// are waited for separately with Backend.await.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return activity;
	}

	@Test
	public void passwordIsChanged() {
		ModifyPasswordActivity activity = change("secret1", "secret2");
		// Finishing the activity is the sign of success the test waits on.
		Backend.await("the change", activity::isFinishing);

		assertEquals("secret2", UserUtils.getSavedPassword());
		// A login code of 0 is what the tests treat as an accepted login.
		assertEquals(0, backend.loginCode(PHONE, "secret2"));
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() {
		ModifyPasswordActivity activity = change("wrong-1", "secret2");
		Backend.await("the refusal", () -> ShadowToast.getLatestToast() != null);

		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.update_password_password_old_error), ShadowToast.getTextOfLatestToast());
		// The old password must still be accepted, so the refused change left the server
		// untouched.
		assertEquals(0, backend.loginCode(PHONE, "secret1"));
	}

	@Test
	public void newPasswordEqualToOldIsRefusedBeforeSending() {
		// Nothing is awaited after change(): the refusal is expected to show within its two-second
		// idle, since no request is sent.
		ModifyPasswordActivity activity = change("secret1", "secret1");

		assertEquals(activity.getString(R.string.update_password_old_password_new_consistent),
				ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}
