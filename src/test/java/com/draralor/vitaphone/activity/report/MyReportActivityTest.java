/*
 * Robolectric tests of the report hub's seven tabs, each fed with data uploaded to the test
 * backend first. setUp registers and logs in a user and records its pid. Every upload goes through
 * sent, which waits for a reply and requires code 0. openTab builds a fresh MyReportActivity,
 * moves its pager to the given index and returns the view of the fragment whose class TABS lists
 * at that index. Times are relative to now, which each test instance fixes once, so the order of
 * records is known. The two dynamic-tab tests check the PDF download with its viewer intent, and
 * the readings screen for a record without a PDF.
 */
package com.draralor.vitaphone.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.report.fragment.*;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.activity.measure.DynamicDetailListActivity;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.Spo2DataBean;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.measure.DynamicDataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyReportActivityTest {

	/**
	 * The fragment class shown at each pager index. openTab looks tabs up by index in this array,
	 * so its order must follow the pager's order.
	 */
	private static final Class<?>[] TABS = {CompreReportFragment.class, NibpReportFragment.class,
			HrReportFragment.class, EcgReportFragment.class, Spo2ReportFragment.class,
			HrvReportFragment.class, DynamicReportFragment.class};

	private Backend backend;
	private long pid;
	/**
	 * Fixed once per test, so uploaded times and expected file names agree.
	 */
	private long now = System.currentTimeMillis();
	private final Object[] reply = new Object[2];
	/**
	 * Data is stored before the code, so the data is in place when a wait on the code ends.
	 */
	private final UploadRequest request = new UploadRequest((code, data, urlId, id) -> {
		reply[1] = data;
		reply[0] = code;
	});

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000021", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000021");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		pid = ((VitaPhoneApplication) RuntimeEnvironment.getApplication()).getUserInfo().getPid();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Clears the code, runs the upload and waits for its reply, then requires code 0.
	 */
	private void sent(Runnable upload) {
		reply[0] = null;
		upload.run();
		Backend.await("the upload", () -> reply[0] != null);
		assertEquals(0, reply[0]);
	}

	/**
	 * Uploads a result of the given category that starts minutesAgo before now and lasts 30
	 * seconds, with max and min rate at hr plus and minus 10.
	 */
	private void uploadResult(String category, long minutesAgo, int sys, int dia, int hr) {
		ResultTable t = new ResultTable();
		t.setPid(pid);
		t.setCategory(category);
		t.setSts(now - minutesAgo * 60000);
		t.setEts(now - minutesAgo * 60000 + 30000);
		t.setSys(sys);
		t.setDia(dia);
		t.setHr(hr);
		t.setDxxl(1); // the ECG finding a measurement holds
		t.setMaxHr(hr + 10);
		t.setMinHr(hr - 10);
		t.setDevice("1");
		sent(() -> request.uploadResult(t));
	}

	/** Opens the report hub on one tab and returns that tab's view. */
	private View openTab(int tab) {
		MyReportActivity activity = Robolectric.buildActivity(MyReportActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
		// Runs the pending main-looper work, so the pager creates the chosen fragment and its
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// The match is on the exact class.
			if (f.getClass() == TABS[tab]) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	private static String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void bloodPressureTabShowsTheLatestValidReading() {
		uploadResult("enh", 30, 128, 84, 70);
		uploadResult("enh", 10, 300, 84, 70); // out of range: dropped
		View activity = openTab(1);
		Backend.await("the readings", () -> activity.findViewById(R.id.ll_has_data).getVisibility() == View.VISIBLE);
		// The 300 reading is newer but dropped, so the 30-minute-old reading is the one shown.
		assertEquals("128", text(activity, R.id.tv_high_nibp));
		assertEquals("84", text(activity, R.id.tv_low_nibp));
	}

	@Test
	public void heartRateTabShowsTheLatestRateAndItsTrend() {
		HrDataBean hr = new HrDataBean();
		hr.setMeaPid(pid);
		hr.setDeviceType("1");
		hr.setStartTime(now - 600000);
		hr.setStopTime(now - 570000);
		hr.setHr(72);
		hr.setMaxHr(90);
		hr.setMinHr(61);
		sent(() -> request.uploadHrResult(hr));
		uploadResult("enhs", 5, 128, 84, 75); // a measurement holds the rate too
		View activity = openTab(2);
		// 75 comes from the measurement 5 minutes ago, which is newer than the heart rate record
		// that started 10 minutes (600000 ms) ago.
		Backend.await("the rate", () -> "75".equals(text(activity, R.id.tv_hr_value)));
		// 85 and 65 are 75 plus and minus 10 from uploadResult, not the record's own 90 and 61.
		assertEquals("85", text(activity, R.id.tv_max_hr));
		assertEquals("65", text(activity, R.id.tv_min_hr));
		Backend.await("the trend", () -> activity.findViewById(R.id.animator_view_hr).getVisibility() == View.VISIBLE);
	}

	@Test
	public void ecgTabShowsTheLastRecordAndTheMonthStatistics() {
		uploadResult("enhs", 40, 128, 84, 120); // the app flags the rate abnormal
		uploadResult("enhs", 20, 120, 80, 81);
		View activity = openTab(3);
		Backend.await("the ecg", () -> activity.findViewById(R.id.ll_last_exist_data).getVisibility() == View.VISIBLE);
		// 81 comes from the newer record, 20 minutes ago.
		assertEquals("81", text(activity, R.id.tv_hr_ave));
		// 91/71 is 81 plus and minus 10.
		assertEquals("91/71", text(activity, R.id.tv_hr_max_min));
		// The 120-rate record counts as abnormal and the 81 one as normal, one each.
		Backend.await("the statistics", () -> "1".equals(text(activity, R.id.tv_ecg_abnormal_count)));
		assertEquals("1", text(activity, R.id.tv_ecg_normal_count));
	}

	@Test
	public void spo2TabShowsTheLatestSaturationAndCountsLowOnesAbnormal() {
		for (int spo2 : new int[]{93, 97}) {
			Spo2DataBean bean = new Spo2DataBean();
			bean.setMeaPid(pid);
			bean.setDeviceType("1");
			// Start time is now minus (100 - spo2) minutes: 93 starts 7 minutes ago and 97 starts
			// 3 minutes ago, so 97 is the latest.
			bean.setStartTime(now - (100 - spo2) * 60000L);
			bean.setStopTime(now - (100 - spo2) * 60000L + 30000);
			bean.setSpo2(spo2);
			bean.setHr(70);
			sent(() -> request.uploadSpo2Result(bean));
		}
		View activity = openTab(4);
		Backend.await("the saturation", () -> "97".equals(text(activity, R.id.tv_number)));
		// 93 counts as abnormal and 97 as normal. This tab reuses the tv_ecg_* count ids.
		Backend.await("the statistics", () -> "1".equals(text(activity, R.id.tv_ecg_abnormal_count)));
		assertEquals("1", text(activity, R.id.tv_ecg_normal_count));
	}

	@Test
	public void hrvTabShowsTheLatestScores() {
		HrvDataBean bean = new HrvDataBean();
		bean.setMeaPid(pid);
		bean.setDeviceType("1");
		bean.setStartTime(now - 600000);
		bean.setStopTime(now - 300000);
		bean.setHr(66);
		bean.setTired(41);
		bean.setJsyl(52);
		bean.setYlzs(63);
		bean.setKynl(74);
		sent(() -> request.uploadHrvResult(bean));
		View activity = openTab(5);
		// Each score shown must equal the value uploaded for it.
		Backend.await("the scores", () -> "41".equals(text(activity, R.id.tv_tired_value)));
		assertEquals("52", text(activity, R.id.tv_jsyl_value));
		assertEquals("63", text(activity, R.id.tv_ylzs_value));
		assertEquals("74", text(activity, R.id.tv_kynl_value));
	}

	@Test
	public void comprehensiveTabCountsEachKind() {
		uploadResult("enh", 30, 120, 80, 70);
		uploadResult("enh", 20, 120, 80, 120);
		uploadResult("enh", 10, 118, 76, 66);
		View activity = openTab(0);
		// Of the three results, the two with normal rates count as normal and the one with rate
		// 120 as abnormal.
		Backend.await("the counts", () -> "2".equals(text(activity, R.id.tv_nibp_normal_count)));
		assertEquals("1", text(activity, R.id.tv_nibp_abnormal_count));
	}

	@Test
	public void dynamicTabDownloadsTheStoredReportPdfAndOpensIt() throws Exception {
		File pdf = File.createTempFile("report", ".pdf");
		// A small file whose bytes are compared after the download.
		Files.write(pdf.toPath(), "%PDF-1.4 report".getBytes("UTF-8"));
		UploadFileTable report = new UploadFileTable();
		report.setFilePath(pdf.getPath());
		report.setUserId(pid + "");
		report.setMeaNum("DYN-7");
		report.setStartTime(now - 86400000L);
		report.setStopTime(now - 3600000L);
		// This timestamp names the downloaded file below.
		report.setCpdfts(now + "");
		report.setDperiod("08:00-22:00");
		sent(() -> request.uploadDynamicReport(report));
		// The app saves the download under path_download_pdf, then the pid, then cpdfts with
		// ".pdf".
		File saved = new File(RuntimeEnvironment.getApplication().getString(R.string.path_download_pdf) + pid + "/" + now + ".pdf");
		// Deleted first, so a file left over from an earlier run cannot pass the byte check below.
		saved.delete();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		View tab = openTab(6);
		ListView list = (ListView) tab.findViewById(R.id.lv_data);
		Backend.await("the report list", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The tab's context is the hosting activity, whose shadow records the viewer intent.
		Activity activity = (Activity) tab.getContext();
		Backend.await("the pdf viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The saved file holds exactly the uploaded bytes.
		assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		saved.delete();
		pdf.delete();
	}

	@Test
	public void dynamicRecordWithoutPdfOpensItsReadings() {
		DynamicMeasureTable measure = new DynamicMeasureTable();
		measure.setMeaUserPid(pid + "");
		measure.setMeaNumber("DYN-8");
		measure.setStartTime(now - 7200000);
		measure.setStopTime(now - 3600000);
		measure.setDperiod("08:00-22:00");
		measure.setNperiod("22:00-08:00");
		sent(() -> request.uploadDynamicFirst(measure));
		// The first upload's reply data is the new dynamic record's id, which the second upload
		// needs.
		long dynId = Long.parseLong(String.valueOf(reply[1]));
		// One reading, 7000 seconds before now, inside the record's period.
		String readings = "[{\"sts\":" + (now - 7000000) + ",\"sys\":128,\"dia\":82,\"hr\":70,\"ap\":97}]";
		sent(() -> request.uploadDynamicSecond(pid + "", dynId, true, readings, now - 7200000, now - 3600000));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

		View tab = openTab(6);
		ListView list = (ListView) tab.findViewById(R.id.lv_data);
		Backend.await("the report list", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity activity = (Activity) tab.getContext();
		Backend.await("the readings", () -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(DynamicDetailListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the record put its one reading into the static DynamicDataHolder list for the
		// readings screen.
		assertEquals(1, DynamicDataHolder.getDataList().size());
		assertEquals(128, DynamicDataHolder.getDataList().get(0).getSys());
	}
}
