package com.draralor.vitaphone.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration, second form (nothing starts it: built as a starter would); it hands on to the profile. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserNewActivityTest {

	private static final String PHONE = "13800000091";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void registersAndHandsAccountOnToTheProfile() {
		RegisterUserNewActivity register = Robolectric.buildActivity(RegisterUserNewActivity.class).setup().get();
		((EditText) register.findViewById(R.id.et_input_account)).setText(PHONE);
		register.findViewById(R.id.btn_send).performClick();
		Backend.await("the code", () -> backend.server.lastCode(PHONE) != null);
		((EditText) register.findViewById(R.id.et_input_password)).setText("secret1");
		((EditText) register.findViewById(R.id.et_confirm_password)).setText("secret1");
		((EditText) register.findViewById(R.id.et_input_vericode)).setText(backend.server.lastCode(PHONE));
		register.findViewById(R.id.btn_finish).performClick();
		Backend.await("the profile screen", () -> shadowOf(register).peekNextStartedActivity() != null);

		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("account"));
		assertEquals("secret1", next.getStringExtra("password"));
		// the profile screen parses this as the new account's pid
		Long.parseLong(next.getStringExtra("pid"));
	}
}
