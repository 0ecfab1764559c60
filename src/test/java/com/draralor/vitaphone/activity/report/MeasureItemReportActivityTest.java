/*
 * Robolectric tests of labelling a single measurement from the report list. setUp registers and
 * logs in a user, then uploads one "enh" result with sys 126 and the four unused readings set to
 * "-1000". open goes from home to the report list, waits for it to load and long-presses the first
 * data row to reach the item screen. submitLabel fills the notice dialog. A valid label must show
 * on the screen, reach the list row and be returned by the server's history. A label with a space
 * must be refused with a toast and no list broadcast.
 */
package com.draralor.vitaphone.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MeasureReportBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The label of one measured value, opened from a row of the report list. */
@RunWith(RobolectricTestRunner.class)
public class MeasureItemReportActivityTest {

	private Backend backend;
	private long pid;
	private ListView list;
	/**
	 * Slot 0 holds the reply code and slot 1 the reply data.
	 */
	private final Object[] reply = new Object[2];
	private final UploadRequest request = new UploadRequest((code, data, urlId, id) -> {
		// Data is stored before the code because callers poll for a non-null code, so the data is
		// already in place when their wait ends.
		reply[1] = data;
		reply[0] = code;
	});

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000023", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000023");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Waits until login has queued the next screen, which marks the login as complete, before
		// the user's pid is read.
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		pid = ((VitaPhoneApplication) RuntimeEnvironment.getApplication()).getUserInfo().getPid();
		ResultTable t = new ResultTable();
		t.setPid(pid);
		t.setCategory("enh");
		// The result starts one minute before now.
		t.setSts(System.currentTimeMillis() - 60000);
		t.setSys(126);
		t.setDia(81);
		t.setHr(72);
		// the measure screens store "-1000" for the four readings the watch does not take
		t.setTemperature("-1000");
		t.setHumidity("-1000");
		t.setFingertip("-1000");
		t.setAtoms("-1000");
		call(() -> request.uploadResult(t));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Clears the code, runs the request and waits for a reply, then requires code 0, which counts
	 * as success.
	 */
	private void call(Runnable r) {
		reply[0] = null;
		r.run();
		Backend.await("the reply", () -> reply[0] != null);
		assertEquals(0, reply[0]);
	}

	/** Opens the report list from the home menu and long-presses its first row. */
	private MeasureItemReportActivity open() {
		// A fresh home screen's report entry opens the report list, which Backend.started then
		// returns.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_measure_report).performClick();
		list = ((PullToRefreshListView) Backend.started(MeasureReportActivity.class).get()
				.findViewById(R.id.lv_measure_report)).getRefreshableView();
		// The list adapter holds two entries besides the data rows (MeasureReportActivityTest sees
		// 4 for two uploads), so a count above 2 means the uploaded measurement has loaded.
		Backend.await("the reports", () -> list.getAdapter().getCount() > 2);
		// Calls the long-click listener directly with position 1, the first data row, and the view
		// the adapter builds for it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 0);
		return Backend.started(MeasureItemReportActivity.class).get();
	}

	private void submitLabel(MeasureItemReportActivity activity, String label) {
		// Clicking the notice row opens the label dialog, which is then taken as the latest
		// dialog.
		activity.findViewById(R.id.ll_notice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText(label);
		dialog.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void labelIsStoredOnTheMeasurementAndSentToTheList() throws Exception {
		MeasureItemReportActivity activity = open();
		// 126 is the systolic value uploaded in setUp, which shows that the screen opened on that
		// measurement.
		assertEquals("126", ((TextView) activity.findViewById(R.id.tv_measure_ssy)).getText().toString());
		submitLabel(activity, "after-run");
		// the list's receiver puts the label on the row the screen was opened from
		Backend.await("the label in the list", () -> "after-run".equals(((MeasureReportBean) list.getAdapter().getItem(1)).getLabel()));
		assertEquals("after-run", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
		// Fetches the user's "enh" history from the server, to check that the label was stored
		// there and not only in the list.
		call(() -> request.historyReport("" + pid, "enh", 0, 10, 0));
		assertEquals("after-run", ((JSONArray) reply[1]).getJSONObject(0).getString("label"));
	}

	@Test
	public void labelWithIllegalCharactersIsRefused() {
		MeasureItemReportActivity activity = open();
		// The space in "a b" is the character the screen refuses.
		submitLabel(activity, "a b");
		assertEquals(activity.getString(R.string.the_tag_contains_illegal_characters), ShadowToast.getTextOfLatestToast());
		// No broadcast with action "action.Report.Adapter" was sent, so the list was not told
		// about the refused label.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "action.Report.Adapter".equals(i.getAction())).count());
	}
}
