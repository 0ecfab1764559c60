/*
 * Runs a two-minute blood-pressure calibration. initData opens a fresh SessionInfo with random
 * labels and calls MeasureHandler.startMeasure with 4, while a CountDownTimer shows the remaining
 * time through message 10000. Sample messages draw the ECG and pressure waves, and message 20017
 * delivers calibration packets that are copied into one float array inside ChangeCaliValueBean,
 * with one bit per packet in caliMask. When the last packet arrives and every bit is set,
 * stopMeasure(true) hands the bean to SyncNibpActivity; if the timer runs out first,
 * stopMeasure(false) shows the connection tip and the screen closes three seconds later. A
 * connection loss or a weak-signal exit disconnects the device and finishes at once.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.measure.SessionInfo;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.widget.wave.EcgWaveView;
import com.draralor.vitaphone.widget.wave.WaveByEraseView;
import com.bravitec.app.support.Logger;

import java.util.Locale;

/**
 * @ClassName: Ppt0SurveyActivity
 * @Description: 血压标定
 */
public class Ppt0SurveyActivity extends BaseTitleActivity implements Handler.Callback {

    private static final String TAG = Ppt0SurveyActivity.class.getSimpleName();
    private VitaPhoneApplication app;
    private CountDownTimer countDownTimer;
    private TextView countdownView;
    private boolean finishing;
    private Handler handler;
    private MeasureHandler measureController;
    /**
     * Total floats received across accepted packets; stored as the bean's valid count on
     * completion.
     */
    private int caliValueCount;
    /**
     * Bitmask of received packets: packet n sets bit n-1, so three packets give binary 111, which
     * is 7.
     */
    private volatile int caliMask;
    private PopupWindow tipsPopup;
    private int counter;

    /**
     * 运行计时器
     *
     * @param millisecond 时长,单位为毫秒
     */
    private void startCountdown(long millisecond) {
        // Ticks every 1000 ms; each tick is split into minutes and seconds and posted as 10000,
        // e.g. 65000 ms left gives 1 and 5.
        countDownTimer = new CountDownTimer(millisecond, 1000) {

            @Override
            public void onTick(long millis) {
                int minute = (int) (millis / 1000 / 60);
                int second = (int) (millis / 1000 % 60);
                handler.obtainMessage(10000, minute, second).sendToTarget();
            }

            @Override
            public void onFinish() {
                // Reaching onFinish means no calibration completed in time, so the measurement
                // stops without handing on any data.
                countdownView.setText("00:00");
                stopMeasure(false);
                // Cleared after stopMeasure, which has already cancelled this timer.
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * 退出测量界面
     *
     * @param countDown 是否因蓝牙连接中断而退出
     */
    private void finishSurvey(boolean countDown) {
        // finishing makes repeated connection-loss or weak-signal messages act once.
        if (!finishing) {
            finishing = true;
            // countDown is true only from messages 20000 and 20009; the device state is marked
            // disconnected before the link is closed.
            if (countDown) {
                // 断开设备连接
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
                DialogUtils.showToast(this, getString(R.string.measure_bluetooth_connect_interrupt));
            }
            finish();
        }
    }

    private void stopMeasure(boolean finish) {
        // interruptMeasure(4) matches the 4 passed to startMeasure in initData; release and null
        // stop the gain listener and onDestroy from using the controller again.
        if (measureController != null) {
            measureController.interruptMeasure(4);
            measureController.release();
            measureController = null;
        }
        // The session end time is recorded on both outcomes.
        SessionInfo.getInstance().setEndTime(System.currentTimeMillis());
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Pending countdown updates are dropped so the text does not change after the stop.
        if (handler != null && handler.hasMessages(10000)) {
            handler.removeMessages(10000);
        }
        // finish is true only after a completed calibration in case 20017; the bean with the array
        // and valid count goes to SyncNibpActivity under "changeCaliValueBean".
        if (finish) {
            Intent intent = new Intent(Ppt0SurveyActivity.this, SyncNibpActivity.class);
            intent.putExtra("changeCaliValueBean", caliBean);
            startActivity(intent);
            finish();
        } else {
            if (!tipsPopup.isShowing()) {
                int yoffset = DensityUtils.getStatusBarHeight(this);
                int xoffset = 0;
                // Unlike the measuring screen, the title height here is always 50 dp and the popup
                // is anchored to rootView.
                int titleHeight = DensityUtils.dipToPx(this, 50);
                tipsPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, xoffset, titleHeight + yoffset);
            }
            long endTime = System.currentTimeMillis();
            SessionInfo.getInstance().setEndTime(endTime);
            if (handler != null) {
                // Message 200 dismisses the tip and finishes after 3000 ms.
                handler.sendEmptyMessageDelayed(200, 3000);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.my_watch_calibrate_nibp);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

    }

    private void initData() {
        // Counters and flags are reset on each creation, and a fresh bean receives the calibration
        // data.
        counter = 0;
        calibrated = false;
        caliMask = 0;
        caliValueCount = 0;
        caliBean = new ChangeCaliValueBean();
        BluetoothConnection bluetooth = app.getDeviceConnection().getBluetoothHandler();
        DeviceCommands deviceSession = app.getDeviceConnection().getDeviceCommands();
        // Created on the main thread in onCreate, so the controller's and the timer's messages
        // reach handleMessage there.
        handler = new Handler(this);
        measureController = new MeasureHandler(bluetooth, deviceSession, handler);
        long ts = System.currentTimeMillis();
        // The session address is the start time in milliseconds followed by 7 random characters.
        String address = ts + NetworkUtils.generateRandomString(7);
        SessionInfo.getInstance().setStartTime(ts);
        SessionInfo.getInstance().setAddress(address);
        String label = NetworkUtils.generateRandomString(30);
        SessionInfo.getInstance().setName(label);
        int ordinal = 1;
        // The record name is the 30-character label plus a two-digit ordinal, so the first record
        // ends in "01".
        StringBuffer buf = new StringBuffer(label).append(String.format(Locale.getDefault(), "%02d", ordinal));
        if (measureController != null) {
            // 启动测量通道
            measureController.startMeasure(4, address, buf.toString(), 0, 0);
        }
    }

    /**
     * 4、初始化连接提示窗口
     */
    private void initTipsPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_nibp_connect_tips, null);
        tipsPopup = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsPopup.setAnimationStyle(R.style.AnimTop);
    }

    private EcgWaveView ecgWave;
    private WaveByEraseView bpWave;
    private ChangeCaliValueBean caliBean;
    private volatile boolean calibrated;
    private View rootView;

    private void initViews() {
        // rootView is the anchor for the tip popup in stopMeasure.
        rootView = findViewById(R.id.fl_parent);
        ecgWave = (EcgWaveView) findViewById(R.id.ecg_wave);
        bpWave = (WaveByEraseView) findViewById(R.id.bp_wave);
        // Gain changes in the ECG view are sent to the device with sendChar, but only while the
        // controller exists.
        ecgWave.setOnChangeGainListener(new EcgWaveView.OnGainChangeListener() {
            @Override
            public void onGainChanged(int gain) {
                if (measureController != null) {
                    Logger.info(TAG, "gain:" + gain);
                    measureController.sendChar(gain);
                }

            }
        });
        // D1 devices get no ECG trace; every other type shows it.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            ecgWave.setVisibility(View.GONE);
        } else {
            ecgWave.setVisibility(View.VISIBLE);
        }
        // 显示计时器倒计时
        countdownView = (TextView) findViewById(R.id.tv_countdown_time);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200://退出界面
                if (tipsPopup.isShowing()) {
                    tipsPopup.dismiss();
                }
                finish();
                break;
            case 10000://刷新计时器
                int minute = msg.arg1;
                int second = msg.arg2;
                // Trace: 1 and 5 are padded to show 1:05, 0 and 7 show 0:07, and 2 and 30 show
                // 2:30 with no padding.
                if (second >= 10) {
                    countdownView.setText(minute + ":" + second);
                    break;
                }
                String sec = "0" + second;
                if (minute > 0) {
                    countdownView.setText(minute + ":" + sec);
                } else {
                    countdownView.setText("0:" + sec);
                }
                break;
            case 20000://蓝牙连接状态
                // arg1 0 means the link dropped; finishSurvey(true) disconnects and closes.
                if (msg.arg1 == 0) {
                    finishSurvey(true);
                }
                break;
            case 20001: // 采样数据
                // arg1 feeds the ECG view and arg2 the pressure wave.
                int ppt = msg.arg1;
                int bp = msg.arg2;
                if (ecgWave != null) {
                    ecgWave.addData(ppt);
                }
                if (bpWave != null) {
                    bpWave.addData(bp);
                }
                break;
            case 20009://信号强度提示
                if (msg.arg1 == 1) {
                    DialogUtils.showToast(this, "\u8bf7\u9760\u8fd1\u6d4b\u8bd5\u624b\u673a");
                } else {
                    finishSurvey(true);
                }
                break;
            case 20017:
                // Packets without a float array in obj are ignored.
                if (msg.obj != null) {
                    int packetCount = msg.arg1;
                    int packetIndex = msg.arg2;
                    // packetCount must be 1 to 32 because each packet needs its own bit in the
                    // 32-bit int caliMask; packetIndex is 1-based and at most packetCount.
                    if (packetCount <= 0 || packetCount > Integer.SIZE
                            || packetIndex < 1 || packetIndex > packetCount) {
                        break;
                    }
                    // Packet 1 allocates room for 61 floats per packet, e.g. 3 packets give 183.
                    if (packetIndex == 1) {
                        float[] caliArray = new float[packetCount * 61];
                        caliBean.setCaliArray(caliArray);
                    }
                    float[] caliArray = (float[]) msg.obj;
                    float[] caliTarget = caliBean.getCaliArray();
                    // Packet n starts at (n-1)*61, so packet 2 of 3 fills 61 to 121; a packet
                    // longer than the space left is dropped.
                    int caliOffset = (packetIndex - 1) * 61;
                    if (caliTarget == null || caliArray.length > caliTarget.length - caliOffset) {
                        break;
                    }
                    Logger.info(TAG, "packageTotal = " + packetCount + ",packageIndex = " + packetIndex);
                    Logger.info(TAG, "caliValueTotalCount = " + caliValueCount + ",caliIndex = " + caliMask);
                    // The count grows by the packet's actual length, which may be less than 61.
                    caliValueCount += caliArray.length;
                    System.arraycopy(caliArray, 0, caliTarget, caliOffset, caliArray.length);
                    caliMask = caliMask + (1 << (packetIndex - 1));
                    boolean done = true;
                    // Completion is checked only when the last-index packet arrives: bits 0 to
                    // packetCount-1 must all be set, e.g. mask 7 for 3 packets; with mask 5,
                    // packet 2 is missing and calibrated stays false.
                    if (packetCount == packetIndex) {
                        for (int i = 0; i < packetCount; i++) {
                            if ((caliMask >> i & 1) != 1) {
                                done = false;
                            }
                        }
                        calibrated = done;
                    }
                    // Once complete, the valid count is stored, the measurement stops and the bean
                    // is handed on.
                    if (calibrated) {
                        caliBean.setCaliValidCount(caliValueCount);
                        stopMeasure(true);
                    }
                }
                break;
        }

        // Returning false passes the message on to the plain Handler, which does nothing with it.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app must be set before initData, which reads the device connection from it.
        app = (VitaPhoneApplication) getApplication();
        // 页面主题更新
        initTitleBar();
        // The layout must be in place before initViews looks up rootView, the waves and the
        // countdown text.
        setContentView(R.layout.activity_ppt0_survey);
        // 初始化view控件
        initViews();
        // 初始化数据
        initData();
        // 运行倒计时
        startCountdown(120 * 1000);
        // 初始化连接提示窗口
        initTipsPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same interrupt and release as stopMeasure, so leaving early also interrupts the
        // measurement started with 4.
        if (measureController != null) {
            measureController.interruptMeasure(4);
            measureController.release();
            measureController = null;
        }
        if (tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
        // Cancelling keeps the timer from calling stopMeasure after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
