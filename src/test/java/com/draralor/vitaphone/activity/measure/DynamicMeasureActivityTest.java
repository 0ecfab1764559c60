package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.device.StandInWatch;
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

import java.time.Duration;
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
		// the user's calibration, as the calibration screen uploads it
		ChangeCaliValueBean calibration = new ChangeCaliValueBean();
		calibration.setUserId(String.valueOf(app.getUserInfo().getPid()));
		calibration.setBptag("123456789012345678901234567890");
		calibration.setBptagNumber(3);
		calibration.setSys(120);
		calibration.setDia(80);
		calibration.setCaliArray(new float[]{1.5f, -2.25f});
		calibration.setCaliValidCount(2);
		Object[] code = new Object[1];
		new UploadRequest((c, data, urlId, connectionId) -> code[0] = c).uploadThreeCalibrate(true, calibration);
		Backend.await("the calibration", () -> code[0] != null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private DynamicMeasureActivity start(StandInWatch watch) {
		DynamicMeasureActivity screen = Robolectric.buildActivity(DynamicMeasureActivity.class).setup().get();
		screen.findViewById(R.id.btn_measure).performClick();
		String pid = String.valueOf(app.getUserInfo().getPid());
		for (int i = 0; i < 30 && DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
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
		int listed = list.getHeaderViewsCount() + 1 + list.getFooterViewsCount();
		Backend.await("the listed record", () -> list.getAdapter().getCount() == listed);
		Backend.await("the announcement", () -> {
			List<DynamicMeasureTable> rows = DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0);
			return rows.size() == 1 && rows.get(0).getDynId() > 0;
		});
		assertTrue(!DynamicMeasureTable.findItemDataOffsetByCountNoType(pid, 0, 10, 0).get(0).isMeasureStop());
	}

	/** A user who never calibrated is asked to calibrate first. */
	@Test
	public void aUserWhoNeverCalibratedIsAskedToCalibrateFirst() {
		backend.register("13800000207", "secret1");
		Backend.logIn("13800000207", "secret1");
		DynamicMeasureActivity screen = Robolectric.buildActivity(DynamicMeasureActivity.class).setup().get();
		screen.findViewById(R.id.btn_measure).performClick();
		String calibrateFirst = screen.getString(R.string.please_go_to_calibrate_first);
		Backend.await("the answer", () -> calibrateFirst.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A watch below the minimum charge is not started: the low-battery notice shows and nothing is recorded. */
	@Test
	public void aWatchLowOnBatteryIsNotStarted() {
		StandInWatch watch = StandInWatch.connect(app);
		watch.battery = 10;
		DynamicMeasureActivity screen = start(watch);

		android.app.Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(screen.getString(R.string.charge), ((TextView) notice.findViewById(R.id.tv_text1)).getText().toString());
		assertTrue(DynamicMeasureTable.findItemDataOffsetByCountNoType(String.valueOf(app.getUserInfo().getPid()), 0, 10, 0).isEmpty());
	}
}
