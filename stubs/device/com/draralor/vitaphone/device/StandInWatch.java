package com.draralor.vitaphone.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.draralor.vitaphone.Backend;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.UUID;

/**
 * Test support: a stand-in bracelet on the GATT link the app opens (Robolectric's Bluetooth shadows):
 * the Nordic UART service, replies framed AA 55 0A len body xor (xor over the type byte, len and the
 * body) on the TX characteristic, and answers to the app's commands: work state (idle, charged), version
 * 2.0.0 (a T12 watch), a start status of 1 for a measurement, and an acknowledgement (2D code) for
 * every other coded packet.
 */
public final class StandInWatch extends BluetoothGattCallback {

	public static final String MAC = "C0:11:22:33:44:55";
	private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** The charge the watch reports in its work state, %. */
	public int battery = 80;

	private final BluetoothGatt gatt;
	private final BluetoothGattCallback app;
	private final BluetoothGattCharacteristic tx =
			new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Handler main = new Handler(Looper.getMainLooper());

	private StandInWatch(BluetoothGatt gatt) {
		this.gatt = gatt;
		this.app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(this);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		tx.addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
		service.addCharacteristic(tx);
		shadowOf(gatt).addDiscoverableService(service);
	}

	/** Has the app connect to the watch through its own controller, and runs its handshake. */
	public static StandInWatch connect(VitaPhoneApplication app) {
		DeviceInfo.getInstance().setConnectState(false);
		app.getDeviceConnection().connect(MAC, true);
		return answer();
	}

	/** Takes the GATT link the app opens to the watch, and runs the app's handshake. */
	public static StandInWatch answer() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		Backend.await("the GATT link", () -> !shadowOf(device).getBluetoothGatts().isEmpty());
		StandInWatch watch = new StandInWatch(shadowOf(device).getBluetoothGatts().get(0));
		watch.app.onConnectionStateChange(watch.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		for (int i = 0; i < 100 && !DeviceInfo.getInstance().isConnectState(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		if (!DeviceInfo.getInstance().isConnectState()) {
			throw new AssertionError("the app did not finish its handshake with the watch");
		}
		return watch;
	}

	/** Whether the app has closed its GATT link to the watch. */
	public boolean isLinkClosed() {
		return shadowOf(gatt).isClosed();
	}

	/** The framed bytes of one reply body (body[0] is the reply code). */
	public static byte[] frame(int... body) {
		byte[] out = new byte[body.length + 5];
		out[0] = (byte) 0xAA;
		out[1] = 0x55;
		out[2] = 0x0A;
		out[3] = (byte) body.length;
		int xor = 0x0A ^ body.length;
		for (int i = 0; i < body.length; i++) {
			out[4 + i] = (byte) body[i];
			xor ^= body[i] & 0xFF;
		}
		out[out.length - 1] = (byte) xor;
		return out;
	}

	/** One notification, as the watch sends it. */
	public void notifyBytes(byte[] bytes) {
		tx.setValue(bytes);
		app.onCharacteristicChanged(gatt, tx);
	}

	public void send(int... body) {
		notifyBytes(frame(body));
	}

	/** Collects the app's writes; each complete command is answered on the main looper. */
	@Override
	public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
		received.write(c.getValue(), 0, c.getValue().length);
		byte[] b = received.toByteArray();
		int size = b.length > 2 && b[2] == 0x05 ? 5 : b.length > 3 ? (b[3] & 0xFF) + 5 : Integer.MAX_VALUE;
		if (b.length < size) {
			return;
		}
		received.reset();
		int code = b[b[2] == 0x05 ? 3 : 4] & 0xFF;
		int[] reply;
		if (b[2] == 0x05 && code == 0x33) {
			reply = new int[25];
			reply[1] = 0x01; // idle
			reply[2] = battery;
			reply[4] = 100;  // free storage
		} else if (b[2] == 0x05 && code == 0x10) {
			reply = new int[]{0, 0x20, 0, 0, 0x20, 0, 0, 0x10, 0, 0};
		} else if (b[2] == 0x05 || code == 0x31) {
			return;
		} else if (code == 0x43) {
			reply = new int[]{0, 1};
		} else {
			reply = new int[]{0x2D, code};
		}
		if (reply[0] == 0) {
			reply[0] = code;
		}
		final int[] answer = reply;
		main.post(() -> send(answer));
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
		app.onConnectionStateChange(g, status, newState);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt g, int status) {
		app.onServicesDiscovered(g, status);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
		app.onCharacteristicChanged(g, c);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
		app.onDescriptorWrite(g, d, status);
	}
}
