/*
 * Lets Robolectric tests talk to the in-process VitaServer and wait for the app's asynchronous
 * replies. start points UrlUtils at a fresh server and stop shuts it down. await and advance poll
 * a condition while running the main looper, which lets queued callbacks deliver. register, logIn
 * and loginCode drive the app's own request and screen code against the server.
 */
package com.draralor.vitaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravitec.app.config.UrlUtils;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.server.VitaServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: the server replacement on 127.0.0.1 for one test, and waiting on the app's replies. */
public final class Backend {

	/**
	 * Public so tests can read what the server recorded, such as the last code sent to a phone.
	 */
	public final VitaServer server;

	private Backend(VitaServer server) {
		this.server = server;
	}

	/** Starts the server replacement on a free port and points the app's base url at it. */
	public static Backend start() throws IOException {
		VitaServer server = VitaServer.start(0);
		UrlUtils.setBaseUrl(server.baseUrl());
		return new Backend(server);
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// fail throws, so the loop ends here and does not run on.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Runs what is already due on the main looper without moving its clock; advance adds
			// clock time on top of this.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the next screen of this type that the app asked for, with the app's own intent. */
	public static <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent intent;
		do {
			// Each call removes one intent from the queue, so intents for other screens ahead of
			// the match are dropped.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " started", intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper's clock on in steps of 100 ms until the condition holds; fails after 20 s. */
	public static void advance(String what, BooleanSupplier done) {
		await(what, () -> {
			// Each poll moves the clock 100 ms so timed posts come due; the 20 s limit is still
			// wall-clock time, from await.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** Registers an account with the app's own requests, as the registration screen sends them. */
	public void register(String phone, String password) {
		final Object[] reply = new Object[1];
		UploadRequest request = new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code);
		request.getCode(phone);
		await("the code", () -> reply[0] != null);
		assertEquals(0, reply[0]);
		// Cleared so the second await waits for the registration reply, not the code reply.
		reply[0] = null;
		// The code is read back from the server instead of being typed, so this step needs getCode
		// to have succeeded first.
		request.register(phone, server.lastCode(phone), password);
		await("the registration", () -> reply[0] != null);
		assertEquals(0, reply[0]);
	}

	/** Logs in through the app's login screen, as a user would; the app then holds the session. */
	public static void logIn(String phone, String password) {
		android.app.Activity login = org.robolectric.Robolectric
				.buildActivity(com.draralor.vitaphone.activity.user.LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_account)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login screen starts any activity; if none starts, await fails after 20
		// s.
		await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The intent is taken off the queue, so a later peek on this activity won't see it again.
		shadowOf(login).getNextStartedActivity();
	}

	/** The server's reply code to a login with the app's own request (0: accepted). */
	public int loginCode(String phone, String password) {
		final Object[] reply = new Object[1];
		new UploadRequest((code, data, urlId, connectionId) -> reply[0] = code).login(phone, password);
		await("the login", () -> reply[0] != null);
		// Unboxed from the listener's code; a code that is not an Integer throws
		// ClassCastException.
		return (Integer) reply[0];
	}
}
