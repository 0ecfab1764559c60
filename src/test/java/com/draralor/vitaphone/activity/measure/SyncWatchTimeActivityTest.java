package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SyncWatchTimeActivityTest {

	private static String shownResult(SyncWatchTimeActivity screen) {
		// Runs 7 simulated seconds of main-looper work, which lets either the watch's reply or the
		// sync timeout post its result before the text is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		return ((TextView) screen.findViewById(R.id.tv_sync_result_1)).getText().toString();
	}

	/** The connected watch acknowledges the phone's time: the screen shows success and may be closed. */
	@Test
	public void theWatchTakesThePhonesTime() {
		StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		SyncWatchTimeActivity screen = Robolectric.buildActivity(SyncWatchTimeActivity.class).setup().get();

		assertEquals(screen.getString(R.string.sync_time_result_ok_1), shownResult(screen));
		assertTrue(screen.findViewById(R.id.btn_comple).isEnabled());
		screen.findViewById(R.id.btn_comple).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Without a connected watch the sync times out and the failure is shown. */
	@Test
	public void withoutAWatchTheSyncFails() {
		// Clears the connect state on the DeviceInfo singleton, so the screen starts with no watch
		// to answer it.
		DeviceInfo.getInstance().setConnectState(false);
		SyncWatchTimeActivity screen = Robolectric.buildActivity(SyncWatchTimeActivity.class).setup().get();

		assertEquals(screen.getString(R.string.sync_time_result_fail_1), shownResult(screen));
		// On failure the completion button stays disabled.
		assertFalse(screen.findViewById(R.id.btn_comple).isEnabled());
	}
}
