/*
 * Drives device connection and the sync that follows it. The constructor registers this object as
 * a listener on the application's BluetoothConnection, and connect starts a device scan.
 * Connection and scan events arrive in onMessage, and a failed scan or connection is reported to
 * the UI handler as 1002 with arg1 1. A successful connection marks DeviceInfo as bound and
 * persists MAC, device id, account and type through DevicePrefs, then posts 1000 to the internal
 * handler, whose handleMessage calls startSync. release unregisters the listener and releases the
 * sync handler.
 */
package com.draralor.vitaphone.calibration;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceController;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.util.DevicePrefs;
import com.bravitec.app.support.Logger;

/**
 * 蓝牙控制器
 */
public class BluetoothStateHandler implements Handler.Callback, BluetoothConnection.BluetoothCallback {
    private static final String TAG = BluetoothStateHandler.class.getSimpleName();

    private Handler handler;
    private Handler uiHandler;
    private BluetoothConnection bluetoothClient;
    private Context context;
    private VitaPhoneApplication app;
    private DeviceController device;
    private DeviceSyncHandler syncHandler;
    private String account;
    private String userName;

    public BluetoothStateHandler(Context context, Handler handler) {
        this.context = context;
        uiHandler = handler;
        // init casts the application context to VitaPhoneApplication and dereferences its device
        // connection and user info, so construction fails if any of these is missing.
        init();
    }

    private void init() {
        handler = new Handler(this);
        app = (VitaPhoneApplication) context.getApplicationContext();
        device = app.getDeviceConnection();
        bluetoothClient = device.getBluetoothHandler();
        bluetoothClient.addListener(this);
        account = app.getUserInfo().getAccount();
        // Surname and first name are joined with no separator, e.g. "A" and "B" give "AB"; a null
        // part appears as "null".
        userName = app.getUserInfo().getSurname() + app.getUserInfo().getFirstname();
    }

    public void release() {
        if (bluetoothClient != null) {
            bluetoothClient.removeListener(this);
        }

        if (syncHandler != null)
            syncHandler.release();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        // 连接状态
        case 100003:
            Logger.info(TAG, "蓝牙连接状态 :" + msg.arg1);
            // An arg1 of 0 means the connection failed; any other value is treated as connected.
            if (msg.arg1 == 0) { // 连接失败
                if (uiHandler != null) {
                    uiHandler.obtainMessage(1002, 1, 0).sendToTarget();
                }
            } else {
                DeviceInfo.getInstance().setBind(true);
                DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_SUCCESS_BIND);
                DevicePrefs.saveDeviceMac(DeviceInfo.getInstance().getDeviceMAC());
                DevicePrefs.saveDeviceId(DeviceInfo.getInstance().getDeviceId());
                DevicePrefs.saveAccount(account);
                DevicePrefs.saveDeviceType(DeviceInfo.getInstance().getType());
                // startSync is deferred by 200 ms through this object's own handler, not the UI
                // handler, so it runs on that handler's thread after the preference writes.
                handler.sendEmptyMessageDelayed(1000, 200);
            }
            break;
        case 100004:
            Logger.info(TAG, "扫描到蓝牙状态：" + msg.arg1);
            // Only a failed scan (arg1 0) is reported; other scan results post nothing.
            if (msg.arg1 == 0) { // 扫描失败
                if (uiHandler != null) {
                    uiHandler.obtainMessage(1002, 1, 0).sendToTarget();
                }
            }

            break;
        default:
            break;
        }
    }

    public void connect() {
        startBluetoothConnect();
    }

    public void startBluetoothConnect() {
        DeviceInfo.getInstance().getDeviceMAC();
        Logger.info(TAG, "开始连接蓝牙:" + DeviceInfo.getInstance().getDeviceMAC());
        if (null != device) {
            device.scanForDevice();
        }
    }

    public void startSync() {
        Logger.info(TAG, "同步时间，和测量计划");
        // Each call creates a new DeviceSyncHandler, and release() releases only the latest one.
        syncHandler = new DeviceSyncHandler(context, bluetoothClient,
                app.getDeviceConnection().getDeviceCommands(), handler);
        syncHandler.startSync();
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1001);
        }
    }

    public void disconnect() {
        if (device != null) {
            Logger.info(TAG, "断开蓝牙");
            device.disconnectDevice();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            startSync();
            break;

        default:
            break;
        }
        return false;
    }
}
