/*
 * Tests the 24-hour blood-pressure record on DynamicMeasureActivity against the Backend and
 * StandInWatch, with the user calibrated in setUp by WatchHome.calibrate. start() opens the screen
 * from the home screen's watch menu and presses measure. It waits for either a stored record or
 * the low-battery dialog, so each test checks its own outcome. Local records are read through
 * DynamicMeasureTable by the user's pid (the first 10 from offset 0), and server records through
 * the backend's "dynamic" rows.
 */
package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.device.StandInWatch;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicMeasureActivityTest {

	private Backend backend;
	private VitaPhoneApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000206", "secret1");
		Backend.logIn("13800000206", "secret1");
		app = (VitaPhoneApplication) RuntimeEnvironment.getApplication();
		// Calibration is set up front; the test whose user was never calibrated expects a request
		// to calibrate first.
		WatchHome.calibrate(1.5f, -2.25f);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Opens the 24-hour record from the home screen's watch menu (the watch is bound and connected) and starts one. */
	private DynamicMeasureActivity start(StandInWatch watch) {
		DeviceInfo.getInstance().setBindState(2);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The record screen is reached through the same menu entry the home screen offers, and the
		// intent it starts is used to build it.
		WatchHome.menu(home, R.string.my_watch_dynamic_nibp);
		Intent opened = shadowOf(home).getNextStartedActivity();
		DynamicMeasureActivity screen = Robolectric.buildActivity(DynamicMeasureActivity.class, opened).setup().get();
		screen.findViewById(R.id.btn_measure).performClick();
		String pid = String.valueOf(app.getUserInfo().getPid());
		// Either outcome ends the wait: a stored record, or a dialog that holds tv_text1, which is
		// the low-battery notice.
		Backend.advance("the start or the low-battery notice", () -> !DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).isEmpty()
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_text1) != null);
		return screen;
	}

	/** Starting a 24-h BP record: the watch takes the user, plan and start; the record is listed and announced. */
	@Test
	public void aStartedRecordIsListedAndAnnouncedToTheServer() {
		DynamicMeasureActivity screen = start(StandInWatch.connect(app));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_measure_report)).getRefreshableView();
		String pid = String.valueOf(app.getUserInfo().getPid());

		assertEquals(screen.getString(R.string.start_measurement), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).size());
		// The adapter count includes the pull-to-refresh list's header and footer views, so
		// exactly one record row is expected between them.
		int listed = list.getHeaderViewsCount() + 1 + list.getFooterViewsCount();
		Backend.await("the listed record", () -> list.getAdapter().getCount() == listed);
		Backend.await("the announcement", () -> {
			List<DynamicMeasureTable> rows = DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0);
			// A dynId above 0 appears on the stored record once the server has taken the
			// announcement.
			return rows.size() == 1 && rows.get(0).getDynId() > 0;
		});
		// A newly started record must not be marked as stopped.
		assertTrue(!DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).get(0).isMeasureStop());
	}

	/** A user who never calibrated is asked to calibrate first. */
	@Test
	public void aUserWhoNeverCalibratedIsAskedToCalibrateFirst() {
		// A second user is registered and logged in on the same backend, replacing setUp's
		// calibrated user; no watch is connected.
		backend.register("13800000207", "secret1");
		Backend.logIn("13800000207", "secret1");
		DynamicMeasureActivity screen = Robolectric.buildActivity(DynamicMeasureActivity.class).setup().get();
		screen.findViewById(R.id.btn_measure).performClick();
		String calibrateFirst = screen.getString(R.string.please_go_to_calibrate_first);
		Backend.await("the answer", () -> calibrateFirst.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A stopped 24-h record: the watch's file is synced and stored, uploaded, listed, and the listed record opens. */
	@Test
	public void aStoppedRecordIsSyncedUploadedListedAndOpens() {
		StandInWatch watch = StandInWatch.connect(app);
		DynamicMeasureActivity screen = start(watch);
		String pid = String.valueOf(app.getUserInfo().getPid());
		Backend.await("the announcement", () -> DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).get(0).getDynId() > 0);
		// The record's number ties the local record, its detail rows and the server's dyntag
		// together.
		String number = DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).get(0).getMeaNumber();
		// Two readings on the watch must later show up as two stored detail rows and a two-element
		// uploaded array.
		watch.reading(131, 84, 72);
		watch.reading(125, 80, 70);

		screen.findViewById(R.id.btn_stop).performClick();
		Backend.advance("the stop", () -> screen.getString(R.string.stop_measure_success).equals(ShadowToast.getTextOfLatestToast()));
		// The storage permission is granted only after the stop and just before the sync.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(R.id.btn_sync).performClick();
		Backend.advance("the sync", () -> {
			// The sync's progress text sits in the latest dialog; it can be missing while that
			// dialog is a different one.
			TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.tv_state);
			return state != null && screen.getString(R.string.sync_success).equals(state.getText().toString());
		});
		Backend.advance("the stored readings", () -> DynamicDetailDateTable.findItemDataByCount(number).size() == 2
				&& DynamicMeasureTable.findDateByMeaNumber(number).isAlwaysParse());
		Backend.await("the upload", () -> backend.server.rows("dynamic").stream().anyMatch(row -> number.equals(row.get("dyntag"))
				&& row.get("content") != null && JsonParser.parseString((String) row.get("content")).getAsJsonArray().size() == 2));

		// The button in the sync dialog is tapped only after the readings are stored and uploaded.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sync_data).performClick();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_measure_report)).getRefreshableView();
		View[] row = new View[1];
		Backend.advance("the record listed as ended and read", () -> {
			// The first record row comes right after the header views; the row view is kept so the
			// click below can use it.
			row[0] = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			return screen.getString(R.string.measure_end).equals(((TextView) row[0].findViewById(R.id.tv_measure_over)).getText().toString())
					&& row[0].findViewById(R.id.tv_is_sync).getVisibility() == View.GONE;
		});
		list.performItemClick(row[0], list.getHeaderViewsCount(), 0);
		Intent report = shadowOf(screen).getNextStartedActivity();
		assertEquals(DynamicReportActivity.class.getName(), report.getComponent().getClassName());
		DynamicReportActivity opened = Robolectric.buildActivity(DynamicReportActivity.class, report).setup().get();
		// The opened report must list both synced readings.
		assertEquals(2, ((ListView) opened.findViewById(R.id.lv_measure_report)).getAdapter().getCount());
	}

	/** A watch below the minimum charge is not started: the low-battery notice shows and nothing is recorded. */
	@Test
	public void aWatchLowOnBatteryIsNotStarted() {
		StandInWatch watch = StandInWatch.connect(app);
		// A charge of 10 on the watch must be too low to start a record.
		watch.battery = 10;
		DynamicMeasureActivity screen = start(watch);

		android.app.Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(screen.getString(R.string.charge), ((TextView) notice.findViewById(R.id.tv_text1)).getText().toString());
		// The refused start must leave no record stored for this user.
		assertTrue(DynamicMeasureTable.findItemDataOffsetByCountNoType(String.valueOf(app.getUserInfo().getPid()), 0, 10, 0).isEmpty());
	}
}
