/*
 * Service that bridges a BLE device's notifications to the protocol parser. Only when the phone
 * reports BLE support does onCreate create the BluetoothConnection, a WatchProtocolParser bound to
 * it, and a Handler whose callback is this service; otherwise it shows a toast and those fields
 * stay null. The GATT callback enables notifications after service discovery and reports connect
 * and disconnect to the BluetoothConnection as message 100003. It also feeds every received byte
 * to the parser.
 */
package com.draralor.vitaphone.device.bluetooth.watch;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.WatchProtocolParser;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.service.BluetoothConnectService;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 协议数据在BLE4.0上面传输所依赖的桥梁
 */
@SuppressLint("NewApi")
public class BleBTService extends Service implements Handler.Callback {
	private static final String TAG = BleBTService.class.getSimpleName();

	private FileWriter logWriter;
	private Handler handler;

	private WatchProtocolParser sender = null;

	private BluetoothConnection btDevice = null;

	@Override
	public void onCreate() {
		super.onCreate();

		if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
			DialogUtils.showToast(this, "手机不支持BLE蓝牙");
		} else {
			btDevice = new BluetoothConnection();
			sender = new WatchProtocolParser(btDevice);
			handler = new Handler(this);
			init();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// 2000 is posted by onServicesDiscovered two seconds after notifications are enabled, so
		// the connected state is set only after that delay. Returning false lets the Handler's own
		// handleMessage run as well.
		switch (msg.what) {
		case 2000:
			DeviceInfo.getInstance().setConnectState(true);
			break;

		default:
			break;
		}

		return false;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Attempts to discover services after successful connection.
				if (gatt.discoverServices()) {
					Logger.info(TAG, "discoverServices已经开始了");
				} else {
					Logger.info(TAG, "discoverServices没有开始");
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				DeviceInfo.getInstance().setConnectState(false);
				// The disconnect is reported (arg1 0) only while BluetoothConnectService is not
				// running.
				if (!BluetoothConnectService.isRunning())
					btDevice.obtainMessage(100003, 0, 0).sendToTarget();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// If the service or characteristic is missing, the method returns without enabling
				// notifications or reporting a connection.
				BluetoothGattService stdService = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
				BluetoothGattCharacteristic stdCharacter = null;
				if (stdService != null) {
					stdCharacter = stdService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
				} else {
					return;
				}
				if (stdCharacter != null) {

					// Notifications need both the local setCharacteristicNotification and a write
					// of ENABLE_NOTIFICATION_VALUE to the 0x2902 client configuration descriptor
					// on the device.
					gatt.setCharacteristicNotification(stdCharacter, true);
					BluetoothGattDescriptor clientConfig = stdCharacter
							.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(clientConfig);

					Message msg = new Message();
					msg.what = 100003;
					msg.arg1 = 1;

					// arg1 1 reports the connection after 2 s, using the same 100003 code the
					// disconnect path sends with arg1 0.
					btDevice.sendMessageDelayed(msg, 2000);
					DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_SUCCESS_BIND);
					Logger.info(TAG, "连接成功");
					if (handler != null) {
						// Triggers case 2000 in handleMessage after 2 s.
						handler.sendEmptyMessageDelayed(2000, 2000);
					}
				}

			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (characteristic.getUuid().toString().equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
				final byte[] data = characteristic.getValue();

				// Bytes go to the same parser one at a time in arrival order. Each time
				// onByteReceived returns 1, handleCommand runs before the next byte is fed.
				for (int i = 0; i < data.length; i++) {
					int t = sender.onByteReceived(data[i]);
					if (t == 1) {

						sender.handleCommand();
					}
				}

			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Logger.error(TAG, "运行：onCharacteristicRead()->BluetoothGattCallback回调");
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The RSSI and read status travel as arg1 and arg2 of message 100005.
			btDevice.obtainMessage(100005, rssi, status).sendToTarget();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Created with the service, so onBind always returns this same empty BleBinder.
	 */
	private final IBinder binder = new BleBinder();

	public class BleBinder extends Binder {

	}
}
