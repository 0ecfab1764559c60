/*
 * Bridges a BluetoothConnection and a DeviceCommands object for one measurement or calibration
 * session. Device messages arriving in onMessage are mapped to 2000x application codes and posted
 * to the given handler, while start, interrupt and calibration requests go out through
 * DeviceCommands. Two watchdogs run alongside. A one-shot CountDownTimer reports failure (arg1 0)
 * when the start (119) or calibration (120) acknowledgement does not arrive in time, and a
 * TickTimer listener counts ticks without a handshake packet (105) while measuring. The
 * constructor registers both listeners; release removes them and cancels the timer.
 */
package com.draralor.vitaphone.calibration;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.util.TickTimer;
import com.bravitec.app.support.Logger;

/**
 * 
 * 测量处理
 */
public class MeasureHandler implements BluetoothConnection.BluetoothCallback, TickTimer.TickListener {
    private static final String TAG = MeasureHandler.class.getSimpleName();

    private Handler handler;
    private BluetoothConnection bluetoothClient;
    /**
     * While true, each onTick3 increments handshakeCount; while false, each tick holds the count
     * at 0.
     */
    private volatile boolean measuring;
    /**
     * Ticks since the last handshake packet; reset by message 105 and by setMeasuring.
     */
    private volatile int handshakeCount;
    private DeviceCommands commands;
    private CountDownTimer timer;
    /**
     * Set by startMeasure or startHandshake, and cleared back to 0 by the matching acknowledgement
     * or by the timer's expiry.
     */
    private int state = 0; // 0正常,1测量,2校准

    public MeasureHandler(BluetoothConnection connection, DeviceCommands commands, Handler handler) {
        bluetoothClient = connection;
        this.commands = commands;
        this.handler = handler;
        measuring = false;
        handshakeCount = 0;
        if (bluetoothClient != null) {
            bluetoothClient.addListener(this);
        }
        TickTimer.getInstance().addListener(TAG, this);
    }

    private void startTimer(long millisInFuture) {
        if (timer != null) {
            timer.cancel();
        }
        // With the interval equal to the duration this acts as a one-shot timeout, and onTick
        // stays empty; starting a new timer cancels the pending one, so only the latest request is
        // watched.
        timer = new CountDownTimer(millisInFuture, millisInFuture) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // State 1 sends 20014 and state 2 sends 20015, both with arg1 0; with state 0 what
                // stays 0 and nothing is sent.
                int what = 0;
                if (state == 1) {
                    what = 20014;
                } else if (state == 2) {
                    what = 20015;
                }
                if (state > 0) { // 测量开始未成功
                    if (handler != null) {
                        handler.obtainMessage(what, 0, 0).sendToTarget();
                    }
                    state = 0;
                }
                timer = null;
            }
        };
        timer.start();
    }

    public void release() {
        if (null != bluetoothClient) {
            bluetoothClient.removeListener(this);
        }
        TickTimer.getInstance().removeListener(TAG);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startHandshake(int speed) {
        // state, the 1 s timer and the finishMeasure call together make up a calibration start.
        // The timer starts even when commands is null, so 20015 with arg1 0 then follows one
        // second later.
        state = 2;
        startTimer(1000);
        if (commands != null) {
            measuring = false;
            commands.finishMeasure(speed);
        }
    }

    public void forwardData(int sys, int dia, int unused) {
        if (commands != null) {
            commands.setRange(sys, dia, unused);
        }
    }

    public void startMeasure(int mode, String measureNumber, String userCode, int age, int height) {
        Logger.info(TAG, "开始测量:" + mode);
        state = 1;
        // Measurement start: the device has 2 s to reply with 119. Mode 3 leaves the handshake
        // watchdog off.
        startTimer(2000);
        if (commands != null) {
            if (mode == 3) {
                measuring = false;
            } else {
                measuring = true;
            }
            commands.startMeasure(mode, measureNumber, userCode, age, height);
        }

    }

    @Override
    public void onTick3(long millisUntilFinished) {
        // The check runs before the increment, so from a count of 0 the timeout (20009, arg1 2)
        // goes out on the fourth tick without a handshake. The count then passes 3 and is not
        // reported again until it is reset.
        if (handshakeCount == 3) { // 超时
            if (handler != null) {
                handler.obtainMessage(20009, 2, 0).sendToTarget();
            }
            Logger.info(TAG, "握手包超时");
        }
        if (measuring == true) {
            handshakeCount++;
        } else {
            handshakeCount = 0;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        // Cases 101 to 124 relay device messages under fixed application codes, keeping arg1 and,
        // for 101, 103 and 124, also arg2 or obj.
        case 101:
            if (handler != null) {
                handler.obtainMessage(20001, msg.arg1, msg.arg2)
                        .sendToTarget();
            }
            break;
        case 102:
            if (handler != null) {
                handler.obtainMessage(20003, msg.arg1, 0)
                        .sendToTarget();
            }
            break;
        case 103:
            if (handler != null) {
                handler.obtainMessage(20004, msg.arg1, msg.arg2)
                        .sendToTarget();
            }
            break;
        case 105:
            // A handshake packet restarts the watchdog count and is answered with 0.
            handshakeCount = 0;
            if (commands != null) {
                commands.answerHandshake(0);
            }
            break;
        case 108:
            if (handler != null) {
                handler.obtainMessage(20011, msg.arg1, 0)
                        .sendToTarget();
            }
            break;
        case 110: // 测量结果
            Logger.info(TAG, "收到测量结果");
            if (handler != null) {
                handler.obtainMessage(20012, msg.obj)
                        .sendToTarget();
            }
            break;
        case 119: // 开始测量返回结果
            // The acknowledgement is forwarded even when no start is pending. The timer is
            // cancelled only in state 1, so a 119 arriving after the timeout produces a second
            // 20014 after the one with arg1 0.
            if (handler != null) {
                handler.obtainMessage(20014, msg.arg1, 0)
                        .sendToTarget();
            }
            if (state == 1) {
                state = 0; // 测量开始标记，则停止记录
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            break;
        case 120: // 开始校准返回结果
            if (handler != null) {
                // Calibration acknowledgements are always reported with arg1 1, whatever the
                // device message carries.
                handler.obtainMessage(20015, 1, 0).sendToTarget();
            }
            if (state == 2) {
                state = 0; // 校准开始标记，则停止记录
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            break;
        case 122:
            if (handler != null) {
                handler.obtainMessage(20016, msg.arg1, 0)
                        .sendToTarget();
            }
            break;
        case 124:
            if (handler != null) {
                handler.obtainMessage(20017, msg.arg1, msg.arg2, msg.obj)
                        .sendToTarget();
            }
            break;

        case 100003: // 连接状态变更
            if (msg.arg1 == 0) {
            }
            // Connection changes are relayed as 20000 with the connection state in arg1.
            if (handler != null) {
                handler.obtainMessage(20000, msg.arg1, 0)
                        .sendToTarget();
            }
            break;
        default:
            break;
        }

    }

    /**
     * 中断测量
     */
    public void interruptMeasure(int state) {
        // measuring is cleared, which stops the handshake watchdog, and the value is then passed
        // to DeviceCommands.interruptMeasure.
        Logger.info(TAG, "interruptMeasure:" + state);
        if (commands != null) {
            measuring = false;
            Logger.info(TAG, "中断测量");
            commands.interruptMeasure(state);
        }
    }

    // 发送字符
    public void sendChar(int c) {
        if (commands != null) {
            // The int is narrowed to char, keeping only its low 16 bits.
            commands.setEcgGain((char) c);
        }
    }

    /**
     * alter measuring state
     * 
     * @param measuring
     */
    public void setMeasuring(boolean measuring) {
        // The count is reset so a watchdog re-enabled here starts again from zero ticks.
        handshakeCount = 0;
        this.measuring = measuring;
    }
}
