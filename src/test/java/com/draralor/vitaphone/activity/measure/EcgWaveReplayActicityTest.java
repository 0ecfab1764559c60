package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.device.OtgSyncDialogActivity;
import com.draralor.vitaphone.activity.report.MyReportActivity;
import com.draralor.vitaphone.activity.report.fragment.EcgReportFragment;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.device.StandInWatch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

/** The ECG of a single measurement: kept by the watch, synced from its mounted storage, replayed from the ECG report. */
@RunWith(RobolectricTestRunner.class)
public class EcgWaveReplayActicityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000231", "secret1");
		Backend.logIn("13800000231", "secret1");
		// Granted before any screen is built, so code that checks the write permission sees it as
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A single from the watch menu, then the watch mounted: the sync uploads its ECG and the report's row replays all of it. */
	@Test
	public void theWatchsEcgOfASingleIsSyncedAndReplayed() {
		VitaPhoneApplication app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		WatchHome.calibrate(1.5f, -2.25f);
		StandInWatch watch = StandInWatch.connect(app);
		DeviceInfo.getInstance().setBindState(2);  // bound before
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		NibpSingleSurveyActivity survey = WatchHome.single(home);
		Backend.advance("the ECG", () -> WatchHome.ecgSamples(survey) > 0);
		// Runs at most 120 steps of one second of main-looper time and stops as soon as the survey
		// starts its next activity; both packets are sent again on every step.
		for (int i = 0; shadowOf(survey).peekNextStartedActivity() == null && i < 120; i++) {
			watch.send(0x07, 0, 121, 0, 79);                // running sys / dia
			watch.send(0x34, 0x02, 0, 121, 0, 79, 0, 72);   // result sys, dia, hr
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Robolectric.buildActivity(ResultActivity.class, shadowOf(survey).getNextStartedActivity()).setup();
		Backend.await("the result's upload", () -> ResultTable.findAllNotUploadConttrastFromDB().isEmpty());

		// Registers block counts for the external storage directory, so free-space queries on it
		// report non-zero space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(watch.storage()));
		// Hands the mount intent to every receiver registered for it, with home as the context;
		// the sync dialog is then read from the activities that home started.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(mounted)) {
			receiver.onReceive(home, mounted);
		}
		Robolectric.buildActivity(OtgSyncDialogActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// A measure row with a fid is the server's record that the ECG file was attached.
		Backend.await("the ECG's upload", () -> backend.server.rows("measure").stream().anyMatch(row -> row.get("fid") != null));

		MyReportActivity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
		((ViewPager) report.findViewById(R.id.viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment ecg = report.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof EcgReportFragment).findFirst().get();
		Backend.await("the ECG record", () -> ecg.getView().findViewById(R.id.ll_last_exist_data).getVisibility() == View.VISIBLE);
		ListView list = ((PullToRefreshListView) ecg.getView().findViewById(R.id.lv_ecg_report)).getRefreshableView();
		// performItemClick with a view from the adapter fires the list's item-click listener for
		// row 1, as a tap would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent replay = shadowOf(report).getNextStartedActivity();
		// Removes any copy already at the download path for this fid, so the file the replay shows
		// cannot be one left on disk by an earlier run.
		new File(report.getString(R.string.download_measure_data_path) + "13800000231/" + replay.getLongExtra("file_fid", 0) + ".txt.gz").delete();
		EcgWaveReplayActicity shown = Robolectric.buildActivity(EcgWaveReplayActicity.class, replay).setup().get();
		TextView info = shown.findViewById(R.id.tv_info);
		Backend.advance("the end of the replay", () -> shown.getString(R.string.replay).equals(info.getText().toString()));

		// Integer division by 500 samples per second drops partial seconds: 45,250 samples give 90
		// s, which must appear as "01:30".
		int seconds = WatchHome.ecgSamples(survey) / 500;
		assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), ((TextView) shown.findViewById(R.id.tv_time)).getText().toString());
	}
}
