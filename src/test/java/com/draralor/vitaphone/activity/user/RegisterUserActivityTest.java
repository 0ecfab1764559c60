/*
 * Registers a new phone number with an SMS code and a password, then fills in the profile. The
 * happy path must end on home, with the surname in the application's user info. The second test
 * types a code that differs from the issued one and expects a toast and no next screen. setUp only
 * starts the backend, so the phone is unknown to the server at first.
 */
package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: phone, SMS code and password, then the profile, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {

	private static final String PHONE = "13800000011";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// No account is registered here; registration is what the tests exercise.
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks submit on the most recently shown dialog, which accepts whatever value the picker
	 * shows by default.
	 */
	private static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void newUserRegistersWithSmsCodeAndCompletesProfile() {
		RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		type(register, R.id.et_input_account, PHONE);
		register.findViewById(R.id.btn_get_code).performClick();
		// The code is issued asynchronously; lastCode stays null until then.
		Backend.await("the code", () -> backend.server.lastCode(PHONE) != null);
		type(register, R.id.et_input_password, "secret1");
		type(register, R.id.et_input_confirm, "secret1");
		type(register, R.id.et_input_code, backend.server.lastCode(PHONE));
		register.findViewById(R.id.btn_next).performClick();
		// Verifying the code goes through the server, so the test waits for
		// RegisterUserInfoActivity to start.
		Backend.await("the profile screen", () -> shadowOf(register).peekNextStartedActivity() != null);

		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so that any extras passed from the first screen are used.
		RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class, next).setup().get();
		type(info, R.id.et_surname, "Li");
		type(info, R.id.et_name, "Ming");
		((RadioButton) info.findViewById(R.id.rb_male)).setChecked(true);
		info.findViewById(R.id.btn_birthday).performClick();
		// The birthday picker is opened and confirmed at its default value.
		confirmLatestDialog();
		info.findViewById(R.id.btn_height).performClick();
		// The height picker is likewise confirmed at its default.
		confirmLatestDialog();
		type(info, R.id.et_weight, "65");
		info.findViewById(R.id.btn_register).performClick();
		// Registration is sent to the server, so the test waits for home to start.
		Backend.await("the home screen", () -> shadowOf(info).peekNextStartedActivity() != null);

		assertEquals(MainActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The surname typed on the profile screen must be in the in-memory user info after
		// registering.
		assertEquals("Li", ((VitaPhoneApplication) info.getApplication()).getUserInfo().getSurname());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		type(register, R.id.et_input_account, PHONE);
		register.findViewById(R.id.btn_get_code).performClick();
		Backend.await("the code", () -> backend.server.lastCode(PHONE) != null);
		type(register, R.id.et_input_password, "secret1");
		type(register, R.id.et_input_confirm, "secret1");
		// Always picks a code that differs from the issued one: 111111 if the server happened to
		// issue 000000, otherwise 000000.
		type(register, R.id.et_input_code, "000000".equals(backend.server.lastCode(PHONE)) ? "111111" : "000000");
		// Cleared so the awaited toast can only come from the next click.
		ShadowToast.reset();
		register.findViewById(R.id.btn_next).performClick();
		Backend.await("the refusal", () -> ShadowToast.getLatestToast() != null);

		// A refused code must not move on to the profile screen.
		assertNull(shadowOf(register).peekNextStartedActivity());
	}
}
