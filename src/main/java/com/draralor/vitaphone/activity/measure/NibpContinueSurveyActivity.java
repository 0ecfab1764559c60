/*
 * Runs a continuous blood-pressure measurement screen. onCreate wires the app's Bluetooth
 * connection and device commands into a MeasureHandler, whose Handler delivers device results to
 * handleMessage, and then starts a measurement tagged with a time-plus-random code. handleMessage
 * routes each message code to the ECG and pressure waveforms and to the heart-rate, SpO2 and cuff
 * readouts. When the device reports missing calibration, it pushes the stored calibration values
 * through a CalibrationSyncManager. The back key, the power-off popup, the stop button and
 * disconnects all lead into exitMeasure, which interrupts the measurement, releases the controller
 * and finishes.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.PowerOffPopWindow;
import com.draralor.vitaphone.widget.wave.EcgWaveView;
import com.draralor.vitaphone.widget.wave.WaveByEraseView;
import com.bravitec.app.support.Logger;

import java.util.Random;

/**
 * 连串测量
 */
@SuppressWarnings("deprecation")
public class NibpContinueSurveyActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {
    private static final String TAG = NibpContinueSurveyActivity.class.getSimpleName();

    /**
     * Set once in handleDisconnect, so the Bluetooth disconnect and its dialog happen at most
     * once, even if both message 20000 and 20009 report a lost link.
     */
    private boolean connectInterrupted;

    private Handler handler;
    private VitaPhoneApplication app;
    private BluetoothConnection bluetoothConnection;
    private DeviceCommands deviceController;
    /**
     * Guards exitMeasure, so a second exit request (for example the back key after a disconnect)
     * does not interrupt or release the controller again.
     */
    private boolean exited;
    private PowerOffPopWindow menuPopup;   //退出菜单
    private MeasureHandler measureController;  //测量命令对象
    private PopupWindow connectTipsPopup;      //断开连接提示对象

    private TextView nibpSysValue, diaValue; //袖带测量
    private TextView hrValue;                //心率
    private EcgWaveView ecgWaveView;
    private WaveByEraseView bpWaveView;
    private boolean ecgVisible;   //是否显示心电
    private ImageView ecgShowButton;   //心电显示切换按钮
    private TextView spo2Value; //血氧值
    private boolean isFinishing = false;
    /**
     * 0 makes exitMeasure send interrupt code 1, and 1 makes it send code 7. Each caller sets it
     * just before exitMeasure, and disconnect paths force 0.
     */
    private int exitMode;            //退出方式
    private CountDownTimer countDownTimer;
    private CalibrationSyncManager calibrationTask;   //与设备同步定标信息对象
    /**
     * Dismisses and drops the popup before acting, so the next touch in onTouchEvent builds a
     * fresh one. Shut-down only sets mode 1 and exits after the user confirms the dialog.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuPopup.dismiss();
            menuPopup = null;
            switch (v.getId()) {
                case R.id.tv_close:  //关闭，不关机
                    exitMode = 0;
                    exitMeasure();
                    break;
                case R.id.tv_shut_down: //退出并关机
                    DialogUtils.showConfirmDialog(NibpContinueSurveyActivity.this, getString(R.string.warm_suggest),
                            getString(R.string.is_over_measure), true,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    exitMode = 1;
                                    exitMeasure();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nibp_continue_survey);
        initTitleBar();
        // initData must run before initViews and startMeasure, because the gain listener and
        // startMeasure both use the measureController it builds.
        initData();
        initViews();
        initConnectTips();
        startMeasure();
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.my_conutine_measure);
        setTitleColor(R.color.three_level_title_color);
        // 标题栏左侧设置
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        // 标题栏背景设置
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @SuppressLint("StringFormatMatches")
    private void startMeasure() {
        long measureTime = System.currentTimeMillis();
        // The code is the start time in milliseconds followed by seven random characters, e.g.
        // 1000 plus "ab12cd3" gives "1000ab12cd3". It is stored in SessionInfo2 and passed to the
        // device as the session label.
        String measureCode = measureTime + NetworkUtils.generateRandomString(7);
        SessionInfo2.getInstance().setStartTime(measureTime);
        SessionInfo2.getInstance().setLabel(measureCode);
        int caliIndex = CaliValueHolder.getInstance().getCaliIndex();
        Logger.info(TAG, "测量模式：" + caliIndex);
        // Calibration index 8 starts mode 1 with a fixed user code and needs no calibration bean.
        // Any other index starts mode 2 and requires one.
        if (caliIndex == 8) {
            measureController.startMeasure(1, measureCode, "12345678901234567890123456789012", 0, 0);
        } else {
            ChangeCaliValueBean bean = CaliValueHolder.getInstance().getCaliValue();
            // Without calibration values the measurement cannot start. The screen shows a
            // recalibrate message and finishes before the loading dialog is shown.
            if (bean == null) {
                DialogUtils.showMessageDialog(this, getString(R.string.please_recalibrate));
                finish();
                return;
            }
            SessionInfo2.getInstance().setName(bean.getBptag());
            // The user code is the bean's tag plus "01", e.g. tag "A" gives "A01".
            String userCode = bean.getBptag() + "01";
            bean.setPsition(0);
            measureController.startMeasure(2, measureCode, userCode, 0, 0);
        }
        // The non-cancelable loading dialog stays up until a 20014 reply other than 2 arrives, or
        // a 30014 calibration reply arrives.
        DialogUtils.showLoadingDialog(this, getString(R.string.public_wait), false);
    }


    /**
     * Returns 0 when hr is 0 or negative. Otherwise hr is not used: two times out of three it
     * returns -1, which makes handleMessage leave the SpO2 text unchanged, and one time in three
     * it returns a random 97, 98 or 99.
     */
    private int estimateSpo2(int hr) {
        if (hr <= 0) {
            return 0;
        }
        Random random = new Random();
        int p = random.nextInt(3);
        if (p != 1) {  //在1/3概率下随机生成血氧值
            return -1;
        }
        // nextInt(3) yields 0 to 2, so this is already 97 to 99; the two clamps below keep that
        // range.
        int spo2 = random.nextInt(3) + 97;
        spo2 = spo2 >= 97 ? spo2 : 97;
        spo2 = spo2 <= 99 ? spo2 : 99;
        return spo2;
    }

    private void initData() {
        exited = false;
        app = ((VitaPhoneApplication) getApplication());
        bluetoothConnection = app.getDeviceConnection().getBluetoothHandler();
        deviceController = app.getDeviceConnection().getDeviceCommands();
        // Built on onCreate's main thread with this activity as callback, so every message the
        // MeasureHandler sends runs handleMessage on the UI thread.
        handler = new Handler(this);
        measureController = new MeasureHandler(bluetoothConnection, deviceController, handler);
        //初始化退出方式
        exitMode = 0;
    }

    private void initViews() {
        ecgWaveView = (EcgWaveView) findViewById(R.id.ecg_wave);
        bpWaveView = (WaveByEraseView) findViewById(R.id.bp_wave);
        hrValue = (TextView) findViewById(R.id.hr_value);
        spo2Value = (TextView) findViewById(R.id.spo2_value);
        nibpSysValue = (TextView) findViewById(R.id.tv_nibp_sys_value); //袖带测量
        diaValue = (TextView) findViewById(R.id.tv_nibp_dia_value);

        //退出测量
        Button stopButton = (Button) findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(this);
        stopButton.setVisibility(View.GONE); //不退出

        // Each gain step the user picks on the ECG view is forwarded to the device through
        // sendChar.
        ecgWaveView.setOnChangeGainListener(new EcgWaveView.OnGainChangeListener() {

            @Override
            public void onGainChanged(int gearGain) {
                if (measureController != null) {
                    Logger.info(TAG, "gain:" + gearGain);
                    measureController.sendChar(gearGain);
                }
            }
        });

        //ecg波形 显示与隐藏
        ecgShowButton = (ImageView) findViewById(R.id.btn_ecg_show);
        ecgShowButton.setOnClickListener(this);
        // Only D1 devices let the user hide the ECG; on every other type ECG stays visible and the
        // toggle button is hidden.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {//支持显示/关闭 心电波形
            ecgShowButton.setVisibility(View.VISIBLE);
            // The saved preference decides the initial ECG visibility, so the choice persists
            // across sessions.
            ecgVisible = DevicePrefs.getEcgVisible();
            if (ecgVisible) {
                ecgWaveView.setVisibility(View.VISIBLE);
                ecgShowButton.setImageResource(R.drawable.ic_delete_ecg);
            } else {
                ecgWaveView.setVisibility(View.GONE);
                ecgShowButton.setImageResource(R.drawable.ic_add_ecg);
            }
        } else {
            ecgVisible = true;
            ecgWaveView.setVisibility(View.VISIBLE);
            ecgShowButton.setVisibility(View.GONE);
        }

        View bigNumButton = findViewById(R.id.ll_big_number);
        bigNumButton.setOnClickListener(this);
    }

    private void initConnectTips() {
        View layout = LayoutInflater.from(this).inflate(R.layout.popupwindow_nibp_connect_tips, null);
        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        connectTipsPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        connectTipsPopup.setAnimationStyle(R.style.AnimTop);
    }

    /**
     * 退出测量
     */
    private void exitMeasure() {
        // Runs only once per activity. The timer is cancelled before the device is told to stop,
        // so it cannot fire after exit begins.
        if (!exited) {
            exited = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // exitMode 1 ends continuous measurement with interrupt code 7; any other value sends
            // code 1.
            if (exitMode == 1) {
                Logger.info(TAG, "退出连续测量");
                measureController.interruptMeasure(7);
            } else {
                Logger.info(TAG, "退出监护");
                measureController.interruptMeasure(1);
            }
            // Releasing and nulling the controller before finish stops further device messages and
            // makes onDestroy skip a second release.
            if (measureController != null) {
                measureController.release();
                measureController = null;
            }
            finish();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false for every code, so the message is never reported as consumed.
        int code = message.what;
        switch (code) {
            case 20000: { //连接状态
                int state = message.arg1;
                Logger.info(TAG, "连接状态：" + state);
                // Only state 0 (link down) acts; any other state is just logged.
                if (state == 0) {
                    exitMode = 0; //断开连接，无法关闭测量状态
                    handleDisconnect(true);
                }
            }
            break;
            case 20001: { //波形数据
                int ecg = message.arg1;
                int xinya = message.arg2;
                // ECG samples are dropped while the ECG view is hidden; blood-pressure samples are
                // always drawn.
                if (ecgVisible) { //是否显示ecg
                    if (ecgWaveView != null) {
                        ecgWaveView.addData(ecg);
                    }
                }
                if (bpWaveView != null) {
                    bpWaveView.addData(xinya);
                }
            }
            break;
            case 20003: { //心率
                int xinlv = message.arg1;
                String xinlvString = ValueFormatter.formatValueBelow250(xinlv);
                hrValue.setText(xinlvString);
                int spo2 = estimateSpo2(xinlv);
                if (spo2Value != null) {
                    // estimateSpo2 returns 0 for a non-positive heart rate, which is shown, and -1
                    // for a skipped update, which keeps the previous text.
                    if (spo2 >= 0) {
                        spo2Value.setText(ValueFormatter.formatValueNotOff127(spo2));
                    }
                }
            }
            break;
            case 20004: { //袖带测量数据
                String sys = ValueFormatter.formatValue(message.arg1);
                String dia = ValueFormatter.formatValue(message.arg2);
                nibpSysValue.setText(sys);
                diaValue.setText(dia);
            }
            break;
            case 20005:  //心电节律
                Logger.info(TAG, "心电节律" + message.arg1);
                break;
            case 20009:
                // arg1 of 1 only warns the user to move closer and keeps measuring. Any other
                // value is handled as a disconnect.
                if (message.arg1 == 1) {
                    DialogUtils.showMessageDialog(this, getString(R.string.please_get_close_to_phone));
                    break;
                }
                exitMode = 0; //断开连接，无法关闭测量状态
                handleDisconnect(true);
                break;
            case 20011: { //血压系数
                int factor = message.arg1;
                Logger.info(TAG, "--血压系数：" + factor);
            }
            break;
            case 20014: { //确认开始测量命令
                int startCmdReturn = message.arg1;
                Logger.info(TAG, "开始命令返回：" + startCmdReturn);
                // Reply 2 means the device lacks calibration parameters. Measuring is paused, any
                // earlier sync manager is released, and after 50 ms a new one sends the stored
                // values, whose result returns as message 30014.
                if (startCmdReturn == 2) {  //缺少定标参数，开启定标同步
                    Logger.info(TAG, "缺少标定参数");
                    measureController.setMeasuring(false);
                    if (calibrationTask != null) {
                        calibrationTask.release();
                        calibrationTask = null;
                    }
                    //延时下发定标参数
                    ecgWaveView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            calibrationTask = new CalibrationSyncManager(NibpContinueSurveyActivity.this, bluetoothConnection,
                                    deviceController,
                                    handler);
                            //下发定标参数
                            calibrationTask.sendCaliValues(CaliValueHolder.getInstance().getCaliValue());
                        }
                    }, 50L);
                    break;
                }
                DialogUtils.dismissLoadingDialog();
            }
            break;
            case 30014: //参数下发反馈
                // A positive reply resumes measuring and clears the loading dialog. Zero or a
                // negative value closes the screen.
                if (message.arg1 > 0) {
                    if (measureController != null) {
                        measureController.setMeasuring(true);
                    }
                    DialogUtils.dismissLoadingDialog();
                    Logger.info(TAG, "参数下发成功");
                } else {
                    DialogUtils.dismissLoadingDialog();
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /***
     * 处理设备断开连接的操作
     *
     * @param isDisConnected 是否断开蓝牙并提示
     */
    private void handleDisconnect(boolean isDisConnected) {
        // exitMeasure runs first, so the measurement is interrupted and released even on a repeat
        // call. The Bluetooth teardown below is limited to the first call.
        exitMeasure();
        if (!connectInterrupted) {
            connectInterrupted = true;
            if (isDisConnected) {
                Logger.info(TAG, "开始断开蓝牙");
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
                DialogUtils.showMessageDialog(this, getString(R.string.measure_bluetooth_connect_interrupt));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_stop) {
            //退出测量
            exitMode = 1;
            exitMeasure();
        } else if (v.getId() == R.id.ll_big_number) {
            // 不处理
        } else if (v.getId() == R.id.btn_ecg_show) {
            // Re-reads the stored preference rather than the field before flipping it, so the new
            // state is both shown and saved.
            ecgVisible = DevicePrefs.getEcgVisible();
            ecgVisible = !ecgVisible;
            DevicePrefs.setEcgVisible(ecgVisible);
            if (ecgVisible) {
                ecgWaveView.setVisibility(View.VISIBLE);
                ecgShowButton.setImageResource(R.drawable.ic_delete_ecg);
            } else {
                ecgWaveView.setVisibility(View.GONE);
                ecgShowButton.setImageResource(R.drawable.ic_add_ecg);
            }
            // Both waves are cleared on every toggle, so drawing restarts from an empty trace
            // whichever way the ECG was switched.
            ecgWaveView.clear();
            bpWaveView.clearWave();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation or other configuration change the ECG view is refreshed, and the
        // pressure wave is cleared and redrawn at the new size.
        ecgWaveView.refresh();
        bpWaveView.clearWave();
        bpWaveView.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (measureController != null) {
            measureController.release();
            measureController = null;
        }
        if (calibrationTask != null) {
            calibrationTask.release();
            calibrationTask = null;
        }
        // The tips popup is dismissed if still showing, so it is not left attached to a destroyed
        // window.
        if (connectTipsPopup.isShowing()) {
            connectTipsPopup.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Only the first back press (repeat count 0) exits, in mode 0 with interrupt code 1, and
        // the event is consumed. Held-key repeats and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitMode = 0;
            exitMeasure();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift that no child view handles creates and shows a new power-off popup at
        // the bottom of the layout. Returning true consumes all touch events.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            menuPopup = new PowerOffPopWindow(this, menuClickListener);
            menuPopup.showAtLocation((View) findViewById(R.id.fl_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return true;
    }
}
