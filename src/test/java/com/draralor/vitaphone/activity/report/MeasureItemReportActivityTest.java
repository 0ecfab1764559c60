package com.draralor.vitaphone.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ResultTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The label of one measured value (nothing starts this screen: started as its report list would). */
@RunWith(RobolectricTestRunner.class)
public class MeasureItemReportActivityTest {

	private Backend backend;
	private long pid;
	private String mid;
	private final Object[] reply = new Object[2];
	private final UploadRequest request = new UploadRequest((code, data, urlId, id) -> {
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
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		pid = ((VitaPhoneApplication) RuntimeEnvironment.getApplication()).getUserInfo().getPid();
		ResultTable t = new ResultTable();
		t.setPid(pid);
		t.setCategory("enh");
		t.setSts(System.currentTimeMillis() - 60000);
		t.setSys(126);
		t.setDia(81);
		t.setHr(72);
		call(() -> request.uploadResult(t));
		mid = "" + ((JSONObject) reply[1]).getLong("mid");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void call(Runnable r) {
		reply[0] = null;
		r.run();
		Backend.await("the reply", () -> reply[0] != null);
		assertEquals(0, reply[0]);
	}

	private MeasureItemReportActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureItemReportActivity.class);
		intent.putExtra("ACCOUNT", "13800000023");
		intent.putExtra("MEASURE_SYS", 126);
		intent.putExtra("MEASURE_DIA", 81);
		intent.putExtra("MEASURE_HR", 72);
		intent.putExtra("MID", mid);
		intent.putExtra("POSITION", 3);
		return Robolectric.buildActivity(MeasureItemReportActivity.class, intent).setup().get();
	}

	private void submitLabel(MeasureItemReportActivity activity, String label) {
		activity.findViewById(R.id.ll_notice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_text)).setText(label);
		dialog.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void labelIsStoredOnTheMeasurementAndSentToTheList() throws Exception {
		MeasureItemReportActivity activity = open();
		assertEquals("126", ((TextView) activity.findViewById(R.id.tv_measure_ssy)).getText().toString());
		submitLabel(activity, "after-run");
		Backend.await("the label", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.Report.Adapter".equals(i.getAction())));

		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "action.Report.Adapter".equals(i.getAction())).findFirst().get();
		assertEquals("after-run", sent.getStringExtra("LABEL"));
		assertEquals(3, sent.getIntExtra("POSITION", -1));
		assertEquals("after-run", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
		call(() -> request.historyReport("" + pid, "enh", 0, 10, 0));
		assertEquals("after-run", ((JSONArray) reply[1]).getJSONObject(0).getString("label"));
	}

	@Test
	public void labelWithIllegalCharactersIsRefused() {
		MeasureItemReportActivity activity = open();
		submitLabel(activity, "a b");
		assertEquals(activity.getString(R.string.the_tag_contains_illegal_characters), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "action.Report.Adapter".equals(i.getAction())).count());
	}
}
