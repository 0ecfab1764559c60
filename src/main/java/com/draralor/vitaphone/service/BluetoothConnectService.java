/*
 * Keeps retrying a Bluetooth link to the bound device in the background, then shuts itself down.
 * init, called from onCreate, takes the DeviceController from the application and starts
 * ConnectionThread, which checks DeviceInfo every 12 seconds. The thread stops once finish clears
 * running, either after the link is up or after the retry budget is spent. The static
 * serviceRunning flag lets other code ask through isRunning whether a pass is still in progress.
 */
package com.draralor.vitaphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceController;
import com.bravitec.app.support.Logger;

public class BluetoothConnectService extends Service {
    public static final String TAG = BluetoothConnectService.class.getSimpleName();
    private VitaPhoneApplication application;
    private DeviceController deviceManager;
    /**
     * Counts checks that found the bound device disconnected; finish resets it to 0.
     */
    private int retryCount;
    private boolean running = true;
    /**
     * Static so isRunning can be asked without a service instance; set in init, cleared by finish
     * and onDestroy.
     */
    private static boolean serviceRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        if (deviceManager != null) {
            running = false;
            deviceManager = null;
        }
    }

    // 停止重连并关闭服务，未连接时通知连接失败
    private void finish(boolean connected) {
        retryCount = 0;
        running = false;
        serviceRunning = false;
        if (!connected && deviceManager != null && deviceManager.getBluetoothHandler() != null) {
            Logger.info(TAG, "BluetoothConnectService 发送连接失败状态：");
            deviceManager.getBluetoothHandler().obtainMessage(100003, 0, 0).sendToTarget();
        }
        stopSelf();
        Logger.info(TAG, "关闭服务");
    }

    public static boolean isRunning() {
        return serviceRunning;
    }

    private void init() {
        application = (VitaPhoneApplication) getApplication();
        deviceManager = application.getDeviceConnection();
        serviceRunning = true;
        new ConnectionThread().start();
    }

    /**
     * The first two disconnected checks call connect and the third calls finish(false), so at most
     * two attempts about 12 seconds apart are made. While no device is bound nothing is counted,
     * and the loop keeps polling until the service is destroyed.
     */
    class ConnectionThread extends Thread {
        public void run() {
            while (running) {
                if (DeviceInfo.getInstance().isBind()) {
                    if (!DeviceInfo.getInstance().isConnectState()) {
                        if (deviceManager != null) {
                            Logger.info(TAG, "蓝牙连接服务连接");
                            retryCount++;
                            if (retryCount > 2) {
                                finish(false);
                            } else
                                deviceManager.connect(DeviceInfo.getInstance().getDeviceMAC(), true);
                        }
                    } else
                        finish(true);
                }
                try {
                    Thread.sleep(12000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

}
