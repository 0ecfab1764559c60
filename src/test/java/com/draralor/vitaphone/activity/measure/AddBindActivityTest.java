package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.StandInWatch;
import com.draralor.vitaphone.util.DevicePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddBindActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.register("13800000208", "secret1");
		Backend.logIn("13800000208", "secret1");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Binding: the chosen watch is found by its advertisement, connected, and remembered. */
	@Test
	public void theChosenWatchIsFoundConnectedAndRemembered() throws Exception {
		// the address the QR code or the scan list gives
		DeviceInfo.getInstance().setDeviceMAC(StandInWatch.MAC);
		DeviceInfo.getInstance().setConnectState(false);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(StandInWatch.MAC);
		shadowOf(device).setName("vita00000001");
		AddBindActivity screen = Robolectric.buildActivity(AddBindActivity.class).setup().get();

		for (int i = 0; i < 50 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		StandInWatch.answer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(screen.getString(R.string.add_device_success), ((TextView) screen.findViewById(R.id.tv_add_reslut)).getText().toString());
		assertEquals(StandInWatch.MAC, DevicePrefs.getDeviceMac());
	}
}
