/*
 * Simulates a watch mounted as USB storage and follows its 24-hour record to the server. The test
 * writes an index file, a .cres header and a readings file into a temporary directory, grants
 * storage permission and free space, then hands a media-mounted broadcast to the home screen's
 * receivers. The home screen must start OtgSyncDialogActivity. The test builds it from that
 * intent, waits for the copy to report success and for a dynamic row with the record's number and
 * a positive pdfid, and finally expects the index file to be gone.
 */
package com.draralor.vitaphone.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** OTG sync: the watch mounted as storage, its record copied, queued and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class OtgSyncDialogActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000210", "secret1");
		Backend.logIn("13800000210", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A mounted medium with a 24-hour record: the home screen opens the sync, which copies it and sends it to the server. */
	@Test
	public void aRecordOnAMountedMediumReachesTheServer() throws Exception {
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		String pid = String.valueOf(app.getUserInfo().getPid());
		// The number is unique per run, so the dynamic row matched below can only come from this
		// record.
		String number = System.currentTimeMillis() + "AbCdEfG";
		// the watch's storage: an index line, the record's header (user, type 8, seconds, number, MD5, tag) and its readings
		File medium = Files.createTempDirectory("otg").toFile();
		// The index line names the record's .cres file by its path under measuredata.
		write(new File(medium, "measuredata/DynamicMeasureProcess_Index.txt"), "0/" + pid + "_1/20260301/m1.cres\n");
		write(new File(medium, "measuredata/" + pid + "_1/20260301/m1.cres"), pid + ",8,900," + number + ","
				+ "00000000000000000000000000000000,0," + "12345678901234567890123456789003");
		write(new File(medium, "measuredata/" + pid + "_1/20260301/m1/0.txt"), "time,hr,sys,dia,rhythm,filename\n20260301090000,70,125,80,0,1.txt\n");
		// Gives external storage block counts so the copy sees free space there.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(medium));
		// The broadcast is delivered by hand to each receiver the app has registered for it.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(mounted)) {
			receiver.onReceive(home, mounted);  // as Android delivers it: with the context that registered it, the home screen
		}
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(OtgSyncDialogActivity.class.getName(), opened.getComponent().getClassName());
		// The dialog is built from the intent the home screen queued, so it gets the same extras.
		OtgSyncDialogActivity sync = Robolectric.buildActivity(OtgSyncDialogActivity.class, opened).setup().get();
		TextView state = sync.findViewById(R.id.tv_otg_state);
		Backend.await("the copy", () -> sync.getString(R.string.sync_success).equals(state.getText().toString()));
		// The record counts as uploaded once its dyntag row carries a pdfid above 0.
		Backend.await("the upload", () -> backend.server.rows("dynamic").stream()
				.anyMatch(row -> number.equals(row.get("dyntag")) && ((Number) row.get("pdfid")).longValue() > 0));
		assertFalse(new File(medium, "measuredata/DynamicMeasureProcess_Index.txt").exists());
	}
}
