package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.util.DevicePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeBindActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000207", "secret1");
		Backend.logIn("13800000207", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Unbinding forgets the watch (state and saved address) and drops its link. */
	@Test
	public void unbindingForgetsTheWatchAndDropsItsLink() {
		StandInWatch watch = StandInWatch.connect((VitaPhoneApplication) RuntimeEnvironment.getApplication());
		// the bind the binding screen leaves behind
		DeviceInfo.getInstance().setBind(true);
		// State 1 here, unlike the 2 the other tests set for a watch bound earlier; the unbind
		// must bring it to 0.
		DeviceInfo.getInstance().setBindState(1);
		DeviceInfo.getInstance().setDeviceMAC(StandInWatch.MAC);
		DevicePrefs.saveDeviceMac(StandInWatch.MAC);
		FreeBindActivity screen = Robolectric.buildActivity(FreeBindActivity.class).setup().get();

		screen.findViewById(R.id.btn_ok).performClick();
		// idleFor moves the looper clock forward, so tasks posted with a delay of up to two
		// seconds run as well as ready ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(screen.getString(R.string.free_bind_success), ((TextView) screen.findViewById(R.id.tv_result_1)).getText().toString());
		assertEquals(0, DeviceInfo.getInstance().getBindState());
		assertEquals("", DeviceInfo.getInstance().getDeviceMAC());
		assertEquals("", DevicePrefs.getDeviceMac());
		assertTrue(watch.isLinkClosed());
	}
}
