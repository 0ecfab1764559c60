/*
 * Runs a two-step sync over one Bluetooth connection and reports only the outcome. Both managers
 * are given this object's own Handler, so their results come back to handleMessage. There the
 * second step is chained on the first one's success, and failures and the final result are
 * forwarded to the caller's Handler. Only what, arg1 and arg2 are forwarded; any obj in the
 * message is dropped.
 */
package com.draralor.vitaphone.calibration;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.bravitec.app.support.Logger;

/**
 * 绑定后同步手表：先同步时间(CalibrationSyncManager.requestStart，结果30005)，成功后发送测量计划
 * (SyncNibpTimePlanManager.sendSetNibpPlan，结果60002)。时间同步失败(30005 arg1=0)或计划结果
 * (60002)转发给resultHandler。
 */
public class DeviceSyncHandler implements Handler.Callback {
    private static final String TAG = DeviceSyncHandler.class.getSimpleName();

    private Handler handler;
    private Handler resultHandler;
    private CalibrationSyncManager timeSync;
    private SyncNibpTimePlanManager planSync;

    public DeviceSyncHandler(Context context, BluetoothConnection connection, DeviceCommands commands, Handler resultHandler) {
        this.resultHandler = resultHandler;
        // Created without a Looper argument, so it posts to the Looper of the thread running the
        // constructor, and that thread must have one.
        handler = new Handler(this);
        timeSync = new CalibrationSyncManager(context, connection, commands, handler);
        planSync = new SyncNibpTimePlanManager(connection, commands, handler);
    }

    public void startSync() {
        Logger.info(TAG, "同步时间");
        // Only the first step starts here; the plan step follows from handleMessage once the time
        // result arrives.
        timeSync.requestStart();
    }

    public void release() {
        timeSync.release();
        planSync.release();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 30005:
                // Any positive arg1 counts as success. Zero or a negative value is passed on as a
                // failure and ends the chain.
                if (msg.arg1 > 0) {
                    Logger.info(TAG, "同步测量计划");
                    planSync.sendSetNibpPlan();
                } else if (resultHandler != null) {
                    // With no resultHandler, the result is silently dropped.
                    resultHandler.obtainMessage(msg.what, msg.arg1, msg.arg2).sendToTarget();
                }
                break;
            case 60002:
                if (resultHandler != null) {
                    resultHandler.obtainMessage(msg.what, msg.arg1, msg.arg2).sendToTarget();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
