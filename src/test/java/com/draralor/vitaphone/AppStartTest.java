/*
 * Starts the splash screen from the application the manifest declares and follows it to the login
 * screen, checking each step of the hand-off.
 */
package com.draralor.vitaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.draralor.vitaphone.activity.SplashActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from its manifest: the splash asks for storage, then opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensLoginOnceGranted() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof VitaPhoneApplication);
		// Granted up front, so the splash can go on without waiting for a permission answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The version label is expected to read "1.0" as soon as setup returns.
		assertEquals("1.0", ((TextView) splash.get().findViewById(R.id.tv_version_name)).getText().toString());
		// Two seconds of main-looper time let the splash's delayed step run before the started
		// intent is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows that the splash closed itself after starting login.
		assertTrue(splash.get().isFinishing());
		// Login is built from the splash's own intent, so any extras it carries take effect.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.et_account));
		assertNotNull(login.findViewById(R.id.btn_login));
	}
}
