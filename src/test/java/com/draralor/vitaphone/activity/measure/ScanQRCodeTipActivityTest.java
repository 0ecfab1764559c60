/*
 * Robolectric test of binding a watch by QR code, starting from the home screen. The home's right
 * button leads to the scan tips screen, whose scan button starts the zxing CaptureActivity for a
 * result. A made-up scan result of the form name@address is fed back to the tips screen, and the
 * binding screen that follows is completed by AddBindActivityTest's bind helper against the
 * shadowed Bluetooth device. Each test gets a new user from AddBindActivityTest.newUser, and that
 * backend is stopped afterwards.
 */
package com.draralor.vitaphone.activity.measure;

import static com.draralor.vitaphone.activity.measure.AddBindActivityTest.bind;
import static com.draralor.vitaphone.activity.measure.AddBindActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.bravitec.zxing.CaptureActivity;
import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.device.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTipActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AddBindActivityTest.newUser();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Binding by QR code from home: the scanned name@address leads to its watch, which is bound. */
	@Test
	public void aScannedCodeFromHomeBindsItsWatch() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.MAC);
		// The shadowed device gets the same name that the scanned text carries before its '@'.
		shadowOf(device).setName("vita00000001");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

		home.findViewById(R.id.btn_right).performClick();
		ScanQRCodeTipActivity tips = next(home, ScanQRCodeTipActivity.class);
		tips.findViewById(R.id.btn_scan_by_code).performClick();
		// The scanner is started for a result, so its intent is taken from the shadow's for-result
		// queue; receiveResult on the next line needs that same intent to match the pending
		// request.
		Intent scan = shadowOf(tips).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(tips).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "vita00000001@c0:11:22:33:44:55"));
		bind(next(tips, AddBindActivity.class), device);
	}
}
