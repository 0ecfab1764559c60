/*
 * Logs in on LoginActivity against the backend. A freshly registered account must be sent on to
 * complete its profile, with the account saved, while a wrong password must start nothing and show
 * the server's refusal toast.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.UpdateUserInfoActivity;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// Registered without a profile, which is why a successful login leads to
		// UpdateUserInfoActivity rather than home.
		backend.register("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Fills in both fields and clicks login, without waiting; each test waits for its own expected
	 * outcome.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_account)).setText(account);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void newAccountLogsInAndIsAskedToCompleteItsProfile() {
		LoginActivity activity = login("13800000001", "secret1");
		// The login reply arrives asynchronously, so the test waits for any started activity
		// before reading it.
		Backend.await("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateUserInfoActivity.class.getName(), next.getComponent().getClassName());
		// The account is saved only on success, so it is checked here and not in the refusal test.
		assertEquals("13800000001", UserUtils.getSavedAccount());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity activity = login("13800000001", "wrong-1");
		Backend.await("the refusal", () -> ShadowToast.getLatestToast() != null);

		// Checked after the toast has appeared, so a late start would already have been queued.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		assertEquals(activity.getString(R.string.response_account_password_error), ShadowToast.getTextOfLatestToast());
	}
}
