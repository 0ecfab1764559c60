/*
 * Drives the app screen by screen in Robolectric, for a manual look rather than for assertions.
 * launch follows the chain of started activities, building each one from the intent the previous
 * screen issued, and hands it to show. show prints the visible texts and writes a PNG, and print
 * walks the view tree depth first.
 */
package com.draralor.vitaphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.vitaphone.server.VitaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's start of the app (the README's start command, not part of the test run): starts the
 * server replacement on 127.0.0.1, starts the app from its manifest with the launcher activity,
 * grants what it asks for as a user would, runs its looper, and for each screen that comes up prints
 * its texts and buttons and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The port comes from the app's base_url string, so the server listens where the app
		// already sends its requests.
		VitaServer server = VitaServer.start(URI.create(context.getString(R.string.base_url)).getPort());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// Grants every permission the manifest requests, so permission prompts don't hold up
			// the flow.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Stops when a screen starts nothing, or after five screens, whichever comes first.
			for (int screen = 1; intent != null && screen <= 5; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// One second of idling lets the screen finish its startup work before it is
				// printed.
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				show(screen, activity);
				// Three more seconds let delayed work, such as a timed hand-off, start the next
				// screen.
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			// In finally, so the server stops even when a screen throws.
			server.stop();
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root);
		// Measured and laid out at a fixed 480 by 800, so every screenshot has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named by screen number and activity name. target/ must already exist, or
		// FileOutputStream throws.
		File file = new File("target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    screenshot: " + file);
	}

	private static void print(View view) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Button and EditText are both TextView subclasses, so they are told apart here before
			// the fallback to plain text.
			String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
			// An empty text prints the hint instead; a view with neither text nor hint prints
			// "(hint) null".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
			System.out.println("    " + kind + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
