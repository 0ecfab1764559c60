package com.draralor.vitaphone.activity.measure;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.user.LoginActivity;

import org.robolectric.Robolectric;

/** Test support: registers an account and logs in through LoginActivity, as LoginActivityTest does. */
final class SignedIn {

	private SignedIn() {
	}

	static void logIn(Backend backend, String phone) {
		backend.register(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
	}
}
