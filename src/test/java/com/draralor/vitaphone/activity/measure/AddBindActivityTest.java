package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravitec.zxing.CaptureActivity;
import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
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
		bind(Robolectric.buildActivity(AddBindActivity.class).setup().get());
	}

	/** Binding by QR code from home: the scanned name@address leads to its watch, which is bound. */
	@Test
	public void aScannedCodeFromHomeBindsItsWatch() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_PRIVILEGED,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btn_right).performClick();  // no watch bound yet
		ScanQRCodeTipActivity add = Robolectric.buildActivity(ScanQRCodeTipActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_scan_by_code).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "vita00000001@c0:11:22:33:44:55"));
		Intent binding = shadowOf(add).getNextStartedActivity();
		assertEquals(AddBindActivity.class.getName(), binding.getComponent().getClassName());
		bind(Robolectric.buildActivity(AddBindActivity.class, binding).setup().get());
	}

	/** The binding screen scans, finds the advertising watch, connects, and shows and saves the bound watch. */
	private static void bind(AddBindActivity screen) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(StandInWatch.MAC);
		shadowOf(device).setName("vita00000001");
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
