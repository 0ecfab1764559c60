/*
 * Sends one of two commands to the watch and reports either the matching reply or a 2 s timeout to
 * the caller's Handler. pendingCommand records the awaited reply: 1 pairs reply 106 with what
 * 60000, 2 pairs 107 with 60001, and 3 pairs 125 with 60002. Success posts arg1 1 and a timeout
 * posts arg1 0. After a reply or a timeout the value becomes -1, so any later reply is ignored.
 */
package com.draralor.vitaphone.calibration;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection.BluetoothCallback;
import com.bravitec.app.support.Logger;

/**
 * 配置同步间隔命令
 */
public class SyncNibpTimePlanManager implements BluetoothCallback {

    private static final String TAG = SyncNibpTimePlanManager.class.getSimpleName();

    private BluetoothConnection bluetoothHelper;
    private DeviceCommands deviceController;
    private Handler handler;
    /**
     * Starts at 0; only the reply matching the current value is accepted.
     */
    private volatile int pendingCommand;
    private CountDownTimer timeoutTimer;

    /**
     * Registering as listener routes Bluetooth replies to onMessage until release is called.
     */
    public SyncNibpTimePlanManager(BluetoothConnection bluetoothHelper, DeviceCommands control, Handler handler) {
        this.bluetoothHelper = bluetoothHelper;
        this.deviceController = control;
        this.handler = handler;
        this.pendingCommand = 0;
        if (this.bluetoothHelper != null) {
            this.bluetoothHelper.addListener(this);
        }
        Logger.info(TAG, "new SyncNibpTimePlanManager()");
    }

    /**
     * Cancels any earlier timer, so only the most recent command can time out.
     */
    private void startTimeout(long duration) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.info(TAG, "timeout_cmd:" + pendingCommand);
                int messageResult = 0;
                // Commands 1 and 2 time out with the same what as their success reply but with
                // arg1 0. Command 3 posts 60002 with arg1 0 and sets pendingCommand to -1. The
                // message below is then still sent, with what 0 for command 3 or when nothing was
                // pending.
                if (pendingCommand > 0) {
                    switch (pendingCommand) {
                        case 1:
                            messageResult = 60000;
                            pendingCommand = -1;
                            break;
                        case 2:
                            messageResult = 60001;
                            pendingCommand = -1;
                            break;
                        case 3:
                            if (handler != null) {
                                handler.obtainMessage(60002, 0, 0).sendToTarget();
                            }
                            pendingCommand = -1;
                            break;
                        default:
                            break;
                    }
                }

                if (handler != null) {
                    handler.obtainMessage(messageResult, 0, 0).sendToTarget();
                }

                // Nulling the field lets release and the reply handlers skip cancelling a timer
                // that has already fired.
                timeoutTimer = null;
            }
        }.start();
    }

    /**
     * Unregisters from Bluetooth and cancels any pending timeout.
     */
    public void release() {
        if (bluetoothHelper != null) {
            bluetoothHelper.removeListener(this);
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Reply 106 forwards its msg.obj payload with the success message.
            case 106:
                Logger.info(TAG, "success_cmd_2:" + pendingCommand);
                if (pendingCommand == 1) {
                    pendingCommand = -1;
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    if (handler != null) {
                        handler.obtainMessage(60000, 1, 0, msg.obj).sendToTarget();
                    }
                }
                break;
            // Reply 107 forwards its msg.arg1 as arg2 of 60001.
            case 107:
                Logger.info(TAG, "success_cmd_2:" + pendingCommand);
                if (pendingCommand == 2) {
                    pendingCommand = -1;
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    if (handler != null) {
                        handler.obtainMessage(60001, 1, msg.arg1).sendToTarget();
                    }
                }
                break;
            // Reply 125 forwards its msg.arg1 as arg2 of 60002.
            case 125:
                Logger.info(TAG, "success_cmd_3:" + pendingCommand);
                if (pendingCommand == 3) {
                    pendingCommand = -1;
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    if (handler != null) {
                        handler.obtainMessage(60002, 1, msg.arg1).sendToTarget();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a controller. The pending value and the timer are set before the
     * command, so a fast 106 reply already matches 1.
     */
    public void sendSetTimePlan() {
        if (deviceController != null) {
            pendingCommand = 1;
            startTimeout(2000);
            deviceController.requestVersion();
        }
    }

    /**
     * Awaits reply 125 under pendingCommand 3, with the same ordering as sendSetTimePlan.
     */
    public void sendSetNibpPlan() {
        if (deviceController != null) {
            pendingCommand = 3;
            startTimeout(2000);
            deviceController.vibratorOff();
        }
    }
}
