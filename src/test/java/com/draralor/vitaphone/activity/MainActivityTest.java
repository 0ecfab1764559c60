/*
 * Tests the home screen after an account is registered on a fresh Backend and logged in through
 * Backend.logIn. One test checks the shown account and the settings navigation. One serves a
 * raised app version so the start-up check offers an update, then follows it to the download
 * service and install intent and checks that the settings row offers the same download. The last
 * starts home with a conflict flag and expects a logout back to login. nextDownload takes service
 * intents off Robolectric's queue until it finds the update service's.
 */
package com.draralor.vitaphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.setting.SettingActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.service.UpdateAppService;
import com.draralor.vitaphone.util.UserUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The home screen after login: its two fragments, its menu, and the update check at its start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PHONE = "13800000051";
	private Backend backend;

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void homeShowsTheAccountAndOpensSettings() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		// setup runs the whole Robolectric lifecycle, so the home screen's start-up work has begun
		// by the time the assertions run.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(PHONE, ((TextView) home.findViewById(R.id.tv_account)).getText().toString());
		assertNotNull(home.findViewById(R.id.btn_measure));
		home.findViewById(R.id.ll_setting).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnTheServerIsOffered() throws Exception {
		Path data = Files.createTempFile("server-data", ".json");
		// A temporary copy of the stub server data is made with version 1/"1.0" replaced by
		// 2/"2.0". The replace matches the exact spacing, so if the text differs, the data stays
		// at version 1 and no dialog appears.
		String json = new String(Files.readAllBytes(Paths.get(
				"stubs/server/com/draralor/vitaphone/server/server-data.json")), StandardCharsets.UTF_8);
		Files.write(data, json.replace("\"vercode\": 1, \"vername\": \"1.0\"", "\"vercode\": 2, \"vername\": \"2.0\"")
				.getBytes(StandardCharsets.UTF_8));
		// The property is cleared in finally right after Backend.start, so backends started later
		// get the default data.
		System.setProperty("vitaphone.server.data", data.toString());
		try {
			backend = Backend.start();
		} finally {
			System.clearProperty("vitaphone.server.data");
		}
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		Robolectric.buildActivity(MainActivity.class).setup();
		Backend.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());

		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's info text starts with the vername written into the copied data.
		assertTrue(((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString().startsWith("2.0"));
		// "update now": the user grants storage, the server's package downloads and its install opens
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		dialog.findViewById(R.id.tv_right).performClick();
		// Robolectric only records started services, so the recorded intent is used to build and
		// run UpdateAppService by hand.
		Robolectric.buildService(UpdateAppService.class, nextDownload()).create().startCommand(0, 1);
		Backend.await("the install", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must view a package-archive MIME type through a content URI.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// the settings row offers the same update and starts its download from the server
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_app_version_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
		// The second nextDownload call sees only the intents queued after the first one was taken,
		// which here is the settings row's download.
		assertTrue(nextDownload().getStringExtra("KeyDownUrl").startsWith(backend.server.baseUrl()));
	}

	/**
	 * Each getNextStartedService call removes an intent from the queue, so intents from other
	 * services are discarded until one names UpdateAppService.
	 */
	private static Intent nextDownload() {
		Intent download;
		do { // the home screen started its timer service first
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateAppService.class.getName().equals(download.getComponent().getClassName()));
		return download;
	}

	@Test
	public void accountConflictLogsOutToLogin() throws Exception {
		backend = Backend.start();
		backend.register(PHONE, "secret1");
		Backend.logIn(PHONE, "secret1");
		Intent conflict = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("account_conflict", true);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, conflict).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is clicked and the looper is idled so the posted logout work runs
		// before the checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The logout also clears the saved password.
		assertNull(UserUtils.getSavedPassword());
	}
}
