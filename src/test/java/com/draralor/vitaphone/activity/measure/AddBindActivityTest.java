/*
 * Tests binding a watch along the path from MainActivity's right button through
 * ScanQRCodeTipActivity and ScanBluetoothActivity to AddBindActivity. The watch reaches the app's
 * Bluetooth LE scan through Robolectric's adapter shadow, and StandInWatch answers the connection.
 * newUser, next and bind are static and package-visible for other measure tests. advertise works
 * only after the app has registered a scan callback, and next works only after the screen has
 * started the expected one.
 */
package com.draralor.vitaphone.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.MainActivity;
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
		backend = newUser();
	}

	/** A new user logged in, who allows what the app asks for (its manifest's permissions). */
	static Backend newUser() throws Exception {
		// Each call starts its own backend and logs the user in through Backend.logIn, not through
		// the login screen.
		Backend backend = Backend.start();
		backend.register("13800000208", "secret1");
		Backend.logIn("13800000208", "secret1");
		Context app = RuntimeEnvironment.getApplication();
		// Granting every permission the manifest requests keeps permission prompts from stepping
		// into the flow.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return backend;
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Waits until the screen starts another, and builds that one. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Waits until some intent is queued, then takes it; if that intent is for a different
		// screen, the assertion fails.
		Backend.advance(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The watch's advertisement, once the app's scan listens. */
	private static void advertise(BluetoothDevice device) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getSingleLeScanCallback expects exactly one registered callback, so the code first waits
		// until the app's scan has registered one.
		Backend.advance("the app's scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The device is reported with an RSSI of -50 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		// 300 ms of main-looper time lets the app handle the scan result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Binding from home: the watch button, "蓝牙搜索", the watch picked from the list, connected and remembered. */
	@Test
	public void theWatchFoundByBluetoothSearchIsConnectedAndRemembered() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInWatch.MAC);
		// The shadow device gets a name so the scan reports a named device.
		shadowOf(device).setName("vita00000001");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

		home.findViewById(R.id.btn_right).performClick();
		ScanQRCodeTipActivity tips = next(home, ScanQRCodeTipActivity.class);
		tips.findViewById(R.id.btn_scan_by_bluetooth).performClick();
		// Peeked before next() takes it, because the same request intent is needed to deliver the
		// scan screen's result.
		Intent search = shadowOf(tips).peekNextStartedActivity();
		ScanBluetoothActivity scan = next(tips, ScanBluetoothActivity.class);
		advertise(device);
		ListView list = scan.findViewById(R.id.lv_device);
		// The first listed device is picked, which makes the scan screen set its result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The scan screen's result code and intent are copied back to the tips screen, because the
		// two activities were built separately and no result passes between them by itself.
		shadowOf(tips).receiveResult(search, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		bind(next(tips, AddBindActivity.class), device);
	}

	/** The binding screen finds the advertising watch, connects, and shows and saves the bound watch. */
	static void bind(AddBindActivity bind, BluetoothDevice device) {
		advertise(device);
		// answer is called only after the binding screen has seen the advertisement; one second of
		// looper time then lets the connection finish.
		StandInWatch.answer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(bind.getString(R.string.add_device_success), ((TextView) bind.findViewById(R.id.tv_add_reslut)).getText().toString());
		// The bound watch's MAC must also be saved in DevicePrefs.
		assertEquals(StandInWatch.MAC, DevicePrefs.getDeviceMac());
	}
}
