/*
 * Robolectric test of the measurement report list. setUp registers and logs in a user and removes
 * the screen the login queued. The test uploads two "enh" results at different times and opens the
 * list from home. It checks that the newer result is the first data row and that clicking it
 * starts the ECG replay screen with that result's start time and the user's pid.
 */
package com.draralor.vitaphone.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.ResultTable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measurement report list, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class MeasureReportActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000024", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("13800000024");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Backend.await("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Removes the screen the login queued from the login activity's queue, leaving it empty.
		shadowOf(login).getNextStartedActivity();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void listsTheStoredResultsNewestFirstAndReplaysOne() {
		long pid = ((VitaPhoneApplication) RuntimeEnvironment.getApplication()).getUserInfo().getPid();
		long now = System.currentTimeMillis();
		final Object[] reply = new Object[1];
		UploadRequest request = new UploadRequest((code, data, urlId, id) -> reply[0] = code);
		// Start time is now minus (200 - sys) minutes: 131 starts 69 minutes ago and 122 starts 78
		// minutes ago, so 131 is newer and must appear first.
		for (int sys : new int[]{131, 122}) {
			ResultTable t = new ResultTable();
			t.setPid(pid);
			t.setCategory("enh");
			t.setSts(now - (200 - sys) * 60000L);
			// Each result ends 30 seconds after it starts.
			t.setEts(now - (200 - sys) * 60000L + 30000);
			t.setSys(sys);
			t.setDia(80);
			t.setHr(70);
			// The code is cleared before each upload, so each wait ends on that upload's own
			// reply.
			reply[0] = null;
			request.uploadResult(t);
			Backend.await("the upload", () -> reply[0] != null);
		}
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_measure_report).performClick();
		MeasureReportActivity activity = Backend.started(MeasureReportActivity.class).get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_measure_report)).getRefreshableView();
		// Two uploaded rows plus the adapter's two extra entries make 4.
		Backend.await("the reports", () -> list.getAdapter().getCount() == 4);

		// Position 1 is the first data row, and it holds the newest result.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("131/80", ((TextView) first.findViewById(R.id.tv_measure)).getText().toString());
		list.performItemClick(first, 1, 0);
		Intent replay = shadowOf(activity).getNextStartedActivity();
		assertEquals(EcgWaveReplayActicity.class.getName(), replay.getComponent().getClassName());
		// The extra is the newer result's start time, 69 minutes before now.
		assertEquals(now - 69 * 60000L, replay.getLongExtra("start_time", 0));
		assertEquals(pid, replay.getLongExtra("user_pid", 0));
	}
}
