/*
 * Abstracts adapter control, scanning, connecting, and access to the command set and connection
 * handler; BluetoothDeviceController is its implementation here.
 */
package com.draralor.vitaphone.device;

import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.device.bluetooth.h1.ScanListener;

public interface DeviceController {

    void enableBluetooth();

    void startScan(ScanListener listener);

    void onConnectStateChanged(String macAddr, boolean connected);

    void scanForDevice();

    void connect(String macAddr, boolean enable);

    void disconnectDevice();

    void disableBluetooth();

    void stopScan();

    DeviceCommands getDeviceCommands();

    BluetoothConnection getBluetoothHandler();
}
