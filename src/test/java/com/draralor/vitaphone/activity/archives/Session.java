/*
 * Helpers shared by the archive tests. login registers a phone on the Backend and signs it in
 * through the real login screen. loginWithProfile then fills in the profile screen that login
 * opens. fromArchive walks home → health archive → one entry. ask sends a single UploadRequest and
 * waits for its reply. Each helper waits through Backend.await for the app's asynchronous result
 * before returning, so callers can rely on the state being in place.
 */
package com.draralor.vitaphone.activity.archives;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test support: a new account logged in through LoginActivity, and the server's reply to one app request. */
final class Session {

	private Session() {
	}

	/** Registers the phone and logs it in as LoginActivityTest does; returns the user's pid. */
	static String login(Backend backend, String phone) {
		// The account exists on the server before the login screen submits it.
		backend.register(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// The login has succeeded once the login screen starts another activity. The pid is then
		// read from the application's user info.
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		return String.valueOf(VitaPhoneApplication.getInstance().getUserInfo().getPid());
	}

	/** Logs in and completes the new account's profile on the screen the login opens. */
	static String loginWithProfile(Backend backend, String phone) {
		String pid = login(backend, phone);
		// The activity the login started is the profile screen, which is rebuilt here from that
		// intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UpdateUserInfoActivity info = Robolectric.buildActivity(UpdateUserInfoActivity.class, next).setup().get();
		((EditText) info.findViewById(R.id.et_surname)).setText("张");
		((EditText) info.findViewById(R.id.et_name)).setText("三");
		((RadioButton) info.findViewById(R.id.rd_sex_m)).setChecked(true);
		info.findViewById(R.id.btn_birthday).performClick();
		// Each picker dialog is accepted with its submit button at its initial value.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		info.findViewById(R.id.btn_height).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		((EditText) info.findViewById(R.id.et_weight)).setText("70");
		info.findViewById(R.id.btn_register).performClick();
		// The profile screen finishes once the server has saved the profile.
		Backend.await("the profile", info::isFinishing);
		return pid;
	}

	/** Opens the health archive from the home menu and taps one of its entries; returns the screen it starts. */
	static <T extends Activity> ActivityController<T> fromArchive(int entry, Class<T> type) {
		// A fresh home screen is built for each call, and the archive screen it starts is the one
		// the entry is tapped on.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ll_health_archive).performClick();
		Backend.started(HealthFileNewActivity.class).get().findViewById(entry).performClick();
		return Backend.started(type);
	}

	/**
	 * Lets a caller pick which UploadRequest method to call, with a lambda such as r ->
	 * r.userProfile(pid).
	 */
	interface Call {
		void send(UploadRequest request);
	}

	/** Sends one request with the app's own UploadRequest and returns the data of its reply. */
	static Object ask(Call call) {
		// The array carries the reply code and data out of the callback. A non-null code marks the
		// reply as arrived, and the data may itself be JSONObject.NULL.
		final Object[] reply = new Object[2];
		call.send(new UploadRequest((code, data, urlId, connectionId) -> {
			reply[0] = code;
			reply[1] = data;
		}));
		Backend.await("the reply", () -> reply[0] != null);
		return reply[1];
	}
}
