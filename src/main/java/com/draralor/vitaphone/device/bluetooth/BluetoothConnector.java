/*
 * Connects to a bracelet over BLE GATT, feeds its notifications to BraceletParseHelper and runs a
 * startup sequence before reporting the link as up. connect() queues a 10-second timeout (2001) on
 * the internal handler and opens the GATT connection on a worker thread. gattCallback then
 * discovers services, enables notifications and schedules 2002. From there handleMessage walks a
 * chain of delayed codes through CalibrationSyncManager and SyncNibpTimePlanManager, which are
 * given this connector's dispatcher, commands and handler, until 2000 marks DeviceInfo connected.
 * Listeners on the dispatcher learn the outcome from message 100003, whose arg1 is 1 or 0.
 */
package com.draralor.vitaphone.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.WatchVersionBean;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.SyncNibpTimePlanManager;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.h1.BraceletCommandSender;
import com.draralor.vitaphone.device.bluetooth.h1.BraceletParseHelper;
import com.bravitec.app.support.Logger;

import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class BluetoothConnector implements Handler.Callback {

  /**
   * Target for RSSI and connection-state messages and the Handler BraceletParseHelper is built
   * around; resetDispatcher replaces it.
   */
  private BluetoothConnection dispatcher = null;
  private static final String TAG = BluetoothConnector.class.getSimpleName();
  private Context context;

  /**
   * Stays null until onServicesDiscovered finds the notify characteristic.
   */
  private DeviceCommands commands;
  private CalibrationSyncManager syncTask;
  private SyncNibpTimePlanManager measureController;
  private BluetoothGatt gatt;

  private BraceletParseHelper parseHelper = null;
  private Handler handler;
  /**
   * Counts timeouts (2001) since the last successful startup (2000), which resets it to 0.
   */
  private int connectAttempts;
  private FileWriter writer;

  /**
   * Must run on a thread with a Looper: both new Handler(this) and the BluetoothConnection
   * constructor bind to it, so handleMessage and listener callbacks run on that thread.
   */
  public BluetoothConnector(Context context) {

    dispatcher = new BluetoothConnection();
    parseHelper = new BraceletParseHelper(dispatcher);
    this.context = context;
    handler = new Handler(this);
    initialize();
  }

  private void initialize() {
  }

  /**
   * Releases the managers and the writer but leaves the GATT connection alone; call disconnect()
   * for that.
   */
  public void close() {
    if (writer != null) {
      try {
        writer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (syncTask != null) {
      syncTask.release();
    }
    if (measureController != null) {
      measureController.release();
      measureController = null;
    }
  }

  public void connect(final BluetoothAdapter adapter, BluetoothDevice device) {

    Logger.info(TAG, "开始连接蓝牙设备");
    // connection timeout
    handler.sendEmptyMessageDelayed(2001, 10000);
    if (adapter == null || device == null) {
      Logger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return;
    }

    final BluetoothDevice device1 = device;
    // connectGatt is called off the caller's thread with autoConnect false; its results arrive in
    // gattCallback, and the gatt field is assigned from this worker thread.
    new Thread(new Runnable() {
      @Override
      public void run() {

        // The device is fetched again from the adapter by the given device's address rather than
        // used directly.
        BluetoothDevice device = adapter.getRemoteDevice(device1.getAddress());
        if (device == null) {
          Logger.error(TAG, "Device not found.  Unable to connect.");
          return;
        } else {
          gatt = device.connectGatt(context, false, gattCallback);
        }
      }
    })
        .start();

  }

  /**
   * Same flow as the overload above, starting from a MAC address; TextUtils.isEmpty rejects both
   * null and "".
   */
  public void connect(final BluetoothAdapter adapter, String address) {

    // connection timeout
    handler.sendEmptyMessageDelayed(2001, 10000);
    if (adapter == null || TextUtils.isEmpty(address)) {
      Logger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return;
    }

    final String address1 = address;
    new Thread(new Runnable() {
      @Override
      public void run() {

        BluetoothDevice device = adapter.getRemoteDevice(address1);
        if (device == null) {
          Logger.error(TAG, "Device not found.  Unable to connect.");
          return;
        } else {
          gatt = device.connectGatt(context, false, gattCallback);
        }
      }
    })
        .start();

  }

  public void disconnect() {
    try {
      if (gatt != null) {
        Logger.info(TAG, "断开蓝牙");
        // disconnect() is followed by close(), which releases the GATT client; any exception from
        // either is swallowed.
        gatt.disconnect();
        gatt.close();
      }
    } catch (Exception e) {
    }
  }

  /**
   * These callbacks run on a Bluetooth binder thread, so results go out as messages to dispatcher
   * or handler instead of touching listeners directly.
   */
  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      // RSSI goes out as message 100005 with the RSSI in arg1 and the GATT status in arg2.
      dispatcher.obtainMessage(100005, rssi, status).sendToTarget();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
      // 连接成功
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        // A connected link alone does not stop the timeout; only onServicesDiscovered or a
        // disconnect cancels 2001.
        if (BluetoothConnector.this.gatt.discoverServices()) {
          Logger.info(TAG, "discoverServices已经开始了");
        }
      }
      // 蓝牙连接丢失
      else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

        // A lost link cancels the pending timeout so 2001 does not report a second failure after
        // 100003 with arg1 0.
        if (handler != null) {
          handler.removeMessages(2001);
        }
        DeviceInfo.getInstance()
            .setConnectState(false);
        Logger.info(TAG, "BluetoothGattCallback蓝牙连接失败");
        dispatcher.obtainMessage(100003, 0, 0)
            .sendToTarget();
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      Logger.error(TAG, "运行：onCharacteristicRead()->BluetoothGattCallback回调");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      // Only notifications from characteristic 6e400003 are parsed; others are ignored.
      if (characteristic.getUuid()
          .toString()
          .equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
        byte[] buf = characteristic.getValue();
        // feed the notification byte by byte into the packet parser
        for (int i = 0; i < buf.length; i++) {
          // A single notification may hold part of a packet or several, so bytes are fed one at a
          // time and a result is acted on whenever UnPack reports one: 1 for a complete packet, -2
          // for an error.
          byte state = (byte) BraceletParseHelper.UnPack((char) buf[i]);
          if (state == 1) {
            // A fresh 255-byte buffer is filled with the finished packet for each result, so
            // parseData never sees bytes left from an earlier packet.
            byte[] parArr = new byte[255];
            BraceletParseHelper.getDataArray(parArr);
            parseHelper.parseData(parArr);
          }
          else if(state == -2) {
            byte[] parArr = new byte[255];
            BraceletParseHelper.getDataArray(parArr);
            Logger.info(TAG, "解析到错误数据:" + (int) parArr[0]);
          }
        }
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

      Logger.info(TAG, "---连接成功 status，" + status);
      if (status == BluetoothGatt.GATT_SUCCESS) {

        // If the service or the notify characteristic is missing, nothing below runs and the
        // 10-second timeout later reports failure through 2001.
        BluetoothGattService ser = gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        if (ser != null) {
          BluetoothGattCharacteristic characteristic = ser.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
          if (characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);

            // 0x2902 is the standard Client Characteristic Configuration descriptor; writing
            // ENABLE_NOTIFICATION_VALUE to it makes the device send notifications, while
            // setCharacteristicNotification only enables local delivery.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            handler.removeMessages(2001);
            Logger.info(TAG, "---连接成功，停止蓝牙连接服务");
            // Commands are only usable from here on; getCommands() returns null before this point.
            commands = new BraceletCommandSender(gatt, null);

            if (handler != null) {
              // The startup sequence begins 2000 ms later with 2002.
              handler.sendEmptyMessageDelayed(2002, 2000);
            }
          }
        }
      } else {
        Log.w(TAG, "onServicesDiscovered received: " + status);
      }
    }
  };

  public DeviceCommands getCommands() {

    return commands;
  }

  public BluetoothConnection getDispatcher() {

    return dispatcher;
  }

  /**
   * Listeners on the old dispatcher stop receiving parser output; they must be added again to the
   * instance from getDispatcher().
   */
  public void resetDispatcher() {

    dispatcher = new BluetoothConnection();
    if (parseHelper == null) {
      parseHelper = new BraceletParseHelper(dispatcher);
    } else {
      parseHelper.setDispatcher(dispatcher);
    }
  }

  public int getConnectAttempts() {

    return connectAttempts;
  }

  /**
   * Runs on the handler thread and drives the startup chain: 2002 → (30008 with arg1 > 0) → 2003,
   * and (30005 with arg1 > 0) → 2004; version message 60000 leads to 2000 or 2005, and 60002 leads
   * to 2000. In each case with arg1 ≤ 0, 100003 with arg1 0 is sent instead.
   */
  @Override
  public boolean handleMessage(Message msg) {

    switch (msg.what) {
      // Final step: clears the attempt count, marks DeviceInfo connected and reports 100003 with
      // arg1 1.
      case 2000:
        connectAttempts = 0;
        DeviceInfo.getInstance()
            .setConnectState(true);
        if (dispatcher != null) {
          dispatcher.obtainMessage(100003, 1, 0)
              .sendToTarget();
        }
        break;
      // Connection timeout: counts the attempt and reports failure; DeviceInfo is not changed
      // here.
      case 2001:
        connectAttempts++;
        if (dispatcher != null) {
          dispatcher.obtainMessage(100003, 0, 0)
              .sendToTarget();
        }
        break;
      // Any previous CalibrationSyncManager is released first, so only one is active; the new one
      // is given the shared handler.
      case 2002:
        if (syncTask != null) {
          syncTask.release();
          syncTask = null;
        }
        syncTask = new CalibrationSyncManager(context, dispatcher, commands, handler);
        syncTask.requestWorkStatus();
        break;
      case 2003:
        if (syncTask != null) {
          syncTask.requestStart();
        }
        break;
      // Always starts with a new SyncNibpTimePlanManager, releasing the old one, then sends the
      // time plan.
      case 2004:
        if (measureController != null) {
          measureController.release();
          measureController = null;
        }
        measureController = new SyncNibpTimePlanManager(dispatcher, commands, handler);
        measureController.sendSetTimePlan();
        break;
      // Reuses an existing controller if there is one, so a plan set by 2004 shares the same
      // manager.
      case 2005:
        if (measureController == null) {
          measureController = new SyncNibpTimePlanManager(dispatcher, commands, handler);
        }
        measureController.sendSetNibpPlan();
        break;
      case 30005:
        if (msg.arg1 > 0) {
          if (handler != null) {
            handler.sendEmptyMessageDelayed(2004, 30);
          }
        } else {
          if (dispatcher != null) {
            dispatcher.obtainMessage(100003, 0, 0)
                .sendToTarget();
          }
        }
        break;
      case 30008:
        if (msg.arg1 > 0) {
          handler.sendEmptyMessageDelayed(2003, 30);
        } else {
          if (dispatcher != null) {
            dispatcher.obtainMessage(100003, 0, 0)
                .sendToTarget();
          }
        }
        break;
      case 60000:
        if (msg.arg1 > 0){
          if(handler != null) {
            WatchVersionBean bean = (WatchVersionBean) msg.obj;
            String softVersion = bean.getWatchSoft();
            String basicVersion = bean.getParameterSoft();
            String hardVersion = bean.getWatchHardware();
            StringBuffer buffer = new StringBuffer();
            buffer.append(softVersion).append("@").append(basicVersion).append("@").append(hardVersion);
            DeviceInfo.getInstance().setVersion(buffer.toString());
            if (!TextUtils.isEmpty(basicVersion)) {
              String measurePlanVersion = basicVersion.substring(0, 1);
              if (TextUtils.equals(measurePlanVersion, "0")) {
                DeviceInfo.getInstance().setType(DeviceInfo.DEVICE_D1);
                if (TextUtils.equals("0.5.3.0", basicVersion)) {
                  handler.sendEmptyMessageDelayed(2000, 30);
                } else {
                  handler.sendEmptyMessageDelayed(2005, 30);
                }
              } else {
                if (TextUtils.equals(measurePlanVersion, "2")) {
                  DeviceInfo.getInstance().setType(DeviceInfo.DEVICE_H1);
                  handler.sendEmptyMessageDelayed(2000, 30);
                } else {
                  handler.sendEmptyMessageDelayed(2000, 30);
                  DeviceInfo.getInstance().setType(DeviceInfo.DEVICE_H1);
                }
              }
            } else {
              handler.sendEmptyMessageDelayed(2000, 30);
            }
          }
        } else {
          if (dispatcher != null) {
            dispatcher.obtainMessage(100003, 0, 0)
                .sendToTarget();
          }
        }
        break;
      // Drops the plan controller and finishes startup 100 ms later.
      case 60002:
        if(measureController != null) {
          measureController.release();
          measureController = null;
        }
        if(handler != null) {
          handler.sendEmptyMessageDelayed(2000, 100);
        }
        break;
    }
    // Returning false also lets the Handler's own handleMessage run; for a plain Handler that does
    // nothing.
    return false;
  }
}
