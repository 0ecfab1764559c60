/*
 * Walks the app through scripted tap paths, starting from the splash screen against a running
 * Backend. On every screen and showing dialog it reaches, it lays the window out at 480x800 and
 * records each visible clickable view that has zero width or height or shows neither text nor
 * image. walk reads each step token, acts on the matching view, and then either follows the
 * activity that was started or re-checks the current screen. open and look feed every window's
 * view tree to check, which calls shows to search a control's subtree for content. Findings go
 * into the static BLANK set, and the single test asserts that set is empty after all paths.
 */
package com.draralor.vitaphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The screens the app starts, reached from its start by a user's taps, each laid out at 480x800: every
 * shown view that listens to clicks has a size and shows a text or an image, in itself or its children.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenControlsTest {

	/**
	 * PHONE is registered by the second LOGIN path and logged in by the third, so that order must
	 * hold. Each LOGIN path restarts from the same login intent, so the paths share only the
	 * server's state. The "$" in the code step is filled from the code the server recorded for
	 * PHONE.
	 */
	private static final String PHONE = "13800009101";
	/** From the login screen, then from home once logged in: ">id" taps and opens the next screen, "id" taps,
	 * "id#n" taps a list's row n, "id=text" types ("$" is the code the server sent). */
	private static final String[] LOGIN = {">btn_forget_password", ">btn_register et_input_account=" + PHONE
			+ " btn_get_code et_input_code=$ et_input_password=secret1 et_input_confirm=secret1 >btn_next et_surname=张"
			+ " et_name=三 rb_male btn_birthday btn_submit btn_height btn_submit et_weight=70 >btn_register",
			"et_account=" + PHONE + " et_password=secret1 >btn_login btn_left"};
	/**
	 * Each HOME path starts from a fresh MainActivity. For example, ">ll_friends >lv_friends#0
	 * >ib_user_edit" taps ll_friends and opens the screen it starts, clicks that screen's list row
	 * 0 and opens the result, then taps ib_user_edit and opens what that starts.
	 */
	private static final String[] HOME = {">iv_my_scan", ">ll_my_report", ">ll_health_archive",
			">ll_setting >ll_help", ">ll_setting >ll_measure_setting", ">ll_setting >ll_password_update", ">ll_setting >ll_advent",
			">ll_setting >ll_about_us", ">ll_friends >ll_my_new_friend", ">ll_friends >lv_friends#0", ">ll_friends >btn_right >ll_search",
			">ll_friends >btn_right >rl_find_doctor", ">ll_friends >ll_vita_docotr", ">ll_friends >lv_friends#0 >rl_my_power_privacy",
			">ll_friends >lv_friends#0 >ib_user_edit", ">ll_health_archive >rl_add_medicine", ">btn_right"};

	/**
	 * Static so the static look and check can add to it. Insertion order is kept and duplicates
	 * are dropped, so a control met on several visits is reported once.
	 */
	private static final Set<String> BLANK = new LinkedHashSet<>();
	private Backend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void everyShownControlHasASizeAndALabel() throws Exception {
		backend = Backend.start();
		// Storage permission is granted before any screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of main-looper time let the splash screen's posted work run, so it has
		// started its next activity when the intent is taken as the login start.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent login = shadowOf(splash).getNextStartedActivity();
		for (String path : LOGIN) {
			walk(login, path);
		}
		// home, as the login opens it
		Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Home is built from a plain intent rather than taken from the login screen, so every HOME
		// path starts alike.
		for (String path : HOME) {
			walk(home, path);
		}
		// Comparing the set's text to "[]" makes a failure message list every offending "Screen
		// id" entry at once.
		assertEquals("controls with no size, text or image", "[]", BLANK.toString());
	}

	/**
	 * Opens start, then runs each space-separated step of path on the current screen, so typed
	 * texts can hold no spaces.
	 */
	private void walk(Intent start, String path) throws Exception {
		Activity screen = open(start);
		for (String step : path.split(" ")) {
			// The leading ">" is dropped and the rest is split on "=" or "#". For example,
			// "et_weight=70" gives ["et_weight", "70"], "lv_friends#0" gives ["lv_friends", "0"]
			// and ">btn_next" gives ["btn_next"].
			String[] parts = step.replace(">", "").split("[=#]");
			int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog that holds the id takes precedence over the activity. This is how
			// "btn_submit" after "btn_birthday" reaches the picker dialog.
			View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : screen.findViewById(id);
			if (step.contains("=")) {
				// The wait is only real for a "$" step, where it holds until the server has a code
				// for PHONE. Any other typing step's condition is true at once.
				Backend.await("the code", () -> !step.contains("$") || backend.server.lastCode(PHONE) != null);
				((EditText) view).setText(step.contains("$") ? backend.server.lastCode(PHONE) : parts[1]);
			} else if (step.contains("#")) {
				AdapterView<?> list = (AdapterView<?>) view;
				int row = Integer.parseInt(parts[1]);
				// The row view comes straight from the adapter with no parent view, and the row
				// index also serves as the item id.
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			} else {
				view.performClick();
			}
			// A ">" step must start an activity, and that activity becomes the screen for the
			// following steps.
			if (step.startsWith(">")) {
				Activity from = screen;
				Intent next;
				// Activities whose class names start with the com.yanzhenjie prefix are taken off
				// the queue and skipped, and the wait repeats until some other activity has been
				// started.
				do {
					Backend.await(step, () -> shadowOf(from).peekNextStartedActivity() != null);
					next = shadowOf(from).getNextStartedActivity();
				} while (next.getComponent().getClassName().startsWith("com.yanzhenjie"));
				screen = open(next);
			} else {
				// Steps that stay on the screen re-check it, since a click can show a dialog or
				// change which views are visible.
				look(screen);
			}
		}
	}

	/**
	 * Loads the intent's component class by name, builds it with that intent through Robolectric's
	 * full setup lifecycle, and checks it at once.
	 */
	private static Activity open(Intent intent) throws Exception {
		Activity screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		look(screen);
		return screen;
	}

	/** Lays the screen (and its dialog, if one shows) out at 480x800 and checks its controls. */
	private static void look(Activity screen) {
		// One second of looper time lets posted work and loaded data reach the views before
		// measuring.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// At most two windows are checked: the activity's, and the latest dialog's only while it
		// shows.
		for (Window window : new Window[]{screen.getWindow(), dialog != null && dialog.isShowing() ? dialog.getWindow() : null}) {
			if (window != null) {
				View root = window.getDecorView();
				// Exact 480x800 measure and layout at the origin give every view real bounds.
				// Without layout, every width and height would read as 0.
				root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 480, 800);
				check(screen.getClass().getSimpleName(), root);
			}
		}
	}

	/**
	 * A view that is not VISIBLE stops the descent, so nothing inside it is reported.
	 */
	private static void check(String screen, View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.hasOnClickListeners()) {
			// Views with no id (a non-positive id) are named by their toString instead of a
			// resource entry name.
			String name = screen + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view);
			if (view.getWidth() == 0 || view.getHeight() == 0 || !shows(view)) {
				BLANK.add(name);
			}
		}
		// The instanceof test in the loop condition makes a plain view loop zero times.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			check(screen, ((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * The text arm and the image arm are separate alternatives, because && binds tighter than ||.
	 * A child counts only if it is itself visible and sized.
	 */
	private static boolean shows(View view) {
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
			return false;
		}
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)
				|| view instanceof ImageView && (((ImageView) view).getDrawable() != null
				|| view.getBackground() instanceof GradientDrawable || view.getBackground() instanceof BitmapDrawable)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}
}
