/*
 * Receives each device a Bluetooth scan finds and the scan's end.
 */
package com.draralor.vitaphone.device.bluetooth.h1;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    void onDeviceFound(BluetoothDevice device, String deviceName);

    void onScanFinished();

}
