/*
 * Static helpers that log accounts in through the real LoginActivity and make two accounts friends
 * on the server. login clears the IM flag first, so waiting on that flag reflects this login and
 * not an earlier one. befriend logs both accounts in to learn their aids, asks the server for the
 * friendship, and logs the first account in again so that its login loads the new friend.
 */
package com.draralor.vitaphone.activity.friends;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.util.UserUtils;

import org.robolectric.Robolectric;

/** Test support: accounts logged in through LoginActivity (app and IM), as LoginActivityTest does. */
final class Friends {

	private Friends() {
	}

	/** Logs the registered phone in through LoginActivity and waits until the IM login is done; returns its aid. */
	static long login(String phone) {
		// Without this reset the IM wait below could pass at once on a flag left over from a
		// previous login.
		UserUtils.setImLoggedIn(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// The app login counts as done once LoginActivity starts another screen; peek leaves that
		// intent in the queue.
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		Backend.await("the IM login", UserUtils::isImLoggedIn);
		// The aid is read from the application's current user, which is the account just logged
		// in.
		return VitaPhoneApplication.getInstance().getUserInfo().getAid();
	}

	/** Makes friends of two registered phones on the server (as an accepted invitation does), then logs the first in. */
	static long[] befriend(String phone, String friendPhone) {
		// The friend logs in first, so the second login leaves `phone` as the current user.
		long friend = login(friendPhone);
		long me = login(phone);
		final Object[] reply = new Object[1];
		// changeFriend is given the friend's aid before the user's, as plain strings.
		new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code).changeFriend(1, friend + "", me + "");
		Backend.await("the friendship", () -> reply[0] != null);
		// A fresh login reloads the friend list, which now holds the friend.
		login(phone);
		return new long[]{me, friend};
	}
}
