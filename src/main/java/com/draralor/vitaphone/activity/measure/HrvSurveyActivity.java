/*
 * Runs a 150-second HRV measurement from the paired watch and opens a result page when it
 * succeeds. onCreate creates a MeasureHandler, which reports device events to this activity's
 * handler, and an HrvCalculator. It then starts the countdown and sends a start command whose
 * label is built from the current time. handleMessage passes ECG samples (20001) to the
 * calculator, the wave view and the bar, and stores heart rates (20016) while the shared
 * collecting flag is true. It also reacts to contact (20007) and connection (20000, 20009) events.
 * When the countdown ends, collection stops, the calculator is told to finish, and message 30000
 * counts a progress dialog up to 100. At 100, a successful HRV result plus a positive average
 * heart rate leads to HrvSurveyResultActivity; otherwise a failure tip shows and message 300
 * closes the page after 3 s.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.HrvDataBean;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.HrvCalculator;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.HrBarView;
import com.draralor.vitaphone.widget.wave.AbBpWaveView;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * hrv评估中画面
 */

public class HrvSurveyActivity extends BaseTitleActivity implements Handler.Callback, HrvCalculator.HrvResultListener {

    private static final String TAG = HrvSurveyActivity.class.getSimpleName();
    private AbBpWaveView                   waveView;
    private HrBarView                      hrBarView;
    private TextView                       countdownText;
    private TextView                       heartRateText;
    private VitaPhoneApplication         app;
    private Handler                      handler;
    private CountDownTimer               countDownTimer;
    /**
     * Makes onConnectionLost act only once, even if several disconnect messages arrive.
     */
    private boolean                      measureCancelled;
    private HrvCalculator hrvMeasurer;
    /**
     * Gates addHrSample. It is true from initData and set false by the end of the measurement, by
     * connection loss, by the min/max and average helpers, and by onDestroy.
     */
    private boolean                      collecting;
    private List<Integer>                hrSamples;
    private MeasureHandler       measureController;
    private PopupWindow connectTipPopup;   // 断开连接提示窗口
    private TextView                     tipText;
    private BigBaseDialog                loadingDialog;
    private ImageView                    rotateImage;
    private TextView                     progressText;
    private Animation                    rotateAnimation;
    /**
     * Counts from 1 to 100 while message 30000 repeats, driving the percentage shown in the report
     * dialog.
     */
    private int                          progressValue;
    private HrvDataBean hrvData;

    //开始倒计时
    private void startCountDown(long millisInFuture) {
        // Ticks every 200 ms, so the on-screen countdown refreshes several times per second.
        // onFinish ends the measurement and then drops the timer reference.
        countDownTimer = new CountDownTimer(millisInFuture, 200) {
            @Override
            public void onFinish() {
                onMeasureFinished();
                countDownTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole minutes and seconds. For example,
                // 149800 ms gives 149 s, which is 2 minutes and 29 seconds, then passes them to
                // handleMessage as arg1 and arg2 of message 10000.
                int minutes = (int) (millisUntilFinished / 1000 / 60);
                int seconds = (int) (millisUntilFinished / 1000 % 60);
                Message message = handler.obtainMessage(10000,minutes,seconds);
                message.sendToTarget();
            }
        }.start();
    }
    
    /**
     * Requires a two-element array and writes the maximum to index 0 and the minimum to index 1.
     * For samples 72, 65, 80 it writes 80 and 65. With no samples, the array keeps its zeros. It
     * also stops further collection.
     */
    private void fillHrExtremes(int[] outParams) {
        if (outParams == null || outParams.length != 2) {
            return;
        }

        collecting = false;
        // 从心率序列中找出最大最小值
        if (hrSamples != null && hrSamples.size() != 0) {
            int max = hrSamples.get(0);
            int min = hrSamples.get(0);
            for (int i = 1; i < hrSamples.size(); i++) {
                if (hrSamples.get(i) > max) {
                    max = hrSamples.get(i);
                }
                if (hrSamples.get(i) < min) {
                    min = hrSamples.get(i);
                }
            }
            outParams[0] = max;
            outParams[1] = min;
        }
    }

    private void addHrSample(int hr) {
        // Non-positive readings are dropped. Nothing is stored after collection stops or after
        // onDestroy has set the list to null.
        if (hr > 0 && collecting && hrSamples != null) {
            hrSamples.add(hr);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.main_hrv_measure);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    //开始测量
    private void startMeasure() {
        long startTime = System.currentTimeMillis();
        // The label is the start time in milliseconds followed by 7 random characters. It and the
        // start time are kept in SessionInfo2, where the result step reads them back.
        String label = startTime + NetworkUtils.generateRandomString(7);
        SessionInfo2.getInstance().setStartTime(startTime);
        SessionInfo2.getInstance().setLabel(label);
        if (measureController != null) {
            if (measureController != null) {
                measureController.startMeasure(5, label, "12345678901234567890123456789000",0,0);
            }
        }
    }

    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);
        // Giving the controller this handler is what routes the watch's wave, heart-rate and
        // connection messages into handleMessage.
        measureController = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
        hrvMeasurer = new HrvCalculator();
        hrvMeasurer.setListener(this);
        hrSamples = new ArrayList<Integer>();
        collecting = true;
    }

    //测量过程中布局
    private void initViews() {
        loadingDialog = new BigBaseDialog(this);
        waveView = (AbBpWaveView) findViewById(R.id.bp_wave);
        // The wave view is set to 125 samples per second, while the same samples also go to the
        // calculator and the bar view.
        waveView.setSampleRate(125);
        heartRateText = (TextView) findViewById(R.id.hr_value);
        countdownText = (TextView) findViewById(R.id.tv_countdown_time);

        loadingDialog.setContentView(R.layout.dialog_make_measure_report);
        loadingDialog.setCancelable(false);
        // These views are looked up inside the dialog's content layout, not the activity layout.
        rotateImage = (ImageView) loadingDialog.getContentLayout().findViewById(R.id.iv_rotate);
        progressText = (TextView) loadingDialog.getContentLayout().findViewById(R.id.tv_progress);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotateImage.setAnimation(rotateAnimation);
        hrBarView = (HrBarView) findViewById(R.id.view_bar);
    }

    //断开连接提示
    private void initConnectTip() {
        View stateTool = LayoutInflater.from(this).inflate(R.layout.popupwindow_connect_tips, null);
        tipText = (TextView) stateTool.findViewById(R.id.tv_info);
        // One full-width popup serves both the poor-contact warning and the failed-measurement
        // message.
        connectTipPopup = new PopupWindow(stateTool, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        connectTipPopup.setAnimationStyle(R.style.AnimTop);
    }

    //连接丢失
    private void onConnectionLost() {
        if (!measureCancelled) {
            measureCancelled = true;
            collecting = false;
            DialogUtils.showToast(this, getString(R.string.measure_bluetooth_connect_interrupt));
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // After closing the page, it drops the watch's Bluetooth link and records the device
            // as disconnected.
            finish();
            app.getDeviceConnection().disconnectDevice();
            DeviceInfo.getInstance().setConnectState(false);
        }
    }

    //显示测试结果 动画
    private void startResultAnimation() {
        loadingDialog.show();
        rotateAnimation.start();
        // Starting at 1 and posting 30000 at once begins the count-up. It takes 99 steps of 50 ms,
        // about 5 s, before 100 is reached.
        progressValue = 1;
        handler.sendEmptyMessage(30000);
    }



    //测量结束
    private void onMeasureFinished() {
        collecting = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Sends the handshake with the same first argument, 5, that startMeasure used, then asks
        // the calculator to finish and records the stop time read by the result step.
        measureController.startHandshake(5);
        hrvMeasurer.finish();
        long end = System.currentTimeMillis();
        SessionInfo2.getInstance().setStopTime(end);
        startResultAnimation();
    }

    //计算平均心率
    private int averageHr() {
        // Sums in a long, and the integer division rounds down. For example, 72, 65 and 80 sum to
        // 217, and 217 / 3 gives 72. An empty list returns 0, which counts as a failed
        // measurement.
        collecting = false;
        int hr = 0;
        if (hrSamples != null && hrSamples.size() != 0) {
            long sum = 0;
            for (int i = 0; i < hrSamples.size(); i++) {
                sum = sum + hrSamples.get(i);
            }
            hr = (int) (sum / hrSamples.size());
        }
        return hr;
    }
    
    @Override
    public void onHrvResult(boolean isSuccess, int tira, int hrTimes, int hrMin, int mode) {
        Logger.info(TAG,"isSuccess = "+isSuccess+",tired="+tira+",pressureIndex="+hrTimes+",pressureEnable="+hrMin+",spiritPress = "+mode);
        // Only the latest result is kept. The values go to the constructor in the order tira,
        // mode, hrMin, hrTimes, isSuccess, which is not the callback's parameter order.
        hrvData = new HrvDataBean(tira,mode,hrMin,hrTimes,isSuccess);
    }
    
    //测量结果处理
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 30000:
                // Each pass shows the value, increments it and reposts after 50 ms. The pass that
                // finds 100 shows "100", stops the animation and decides the outcome.
                if (progressValue < 100) {
                    progressText.setText("" + progressValue);
                    progressValue++;
                    handler.sendEmptyMessageDelayed(30000, 50);
                } else {
                    progressText.setText("100");
                    rotateAnimation.cancel();
                    loadingDialog.dismiss();
                    int hr = averageHr();
                    // Success needs a positive average heart rate and an HrvDataBean whose success
                    // flag is set. A missing result from the calculator counts as failure.
                    if (hr > 0 && hrvData != null && hrvData.isSuccess()) { // 如果检测到了心跳且评估成功，进入结果页面
                        Intent intent = new Intent(this, HrvSurveyResultActivity.class);
                        int[] params = new int[2];
                        // Runs after averageHr, and both read the same sample list, which no
                        // longer grows because collecting is already false.
                        fillHrExtremes(params);
                        hrvData.setHr(hr);
                        hrvData.setStartTime(SessionInfo2.getInstance().getStartTime());
                        hrvData.setStopTime(SessionInfo2.getInstance().getStopTime());
                        hrvData.setStatus(1);
                        hrvData.setMeaPid(app.getUserInfo().getPid());
                        hrvData.setMaxHr(params[0]);
                        hrvData.setMinHr(params[1]);
                        intent.putExtra("hrvDataBean", hrvData);
                        startActivity(intent);
                        finish();
                    } else {   // 测量不合格
                        // The failure tip is placed just below the status bar over fl_parent.
                        // Message 300 then removes it and closes the page 3 s later.
                        if (connectTipPopup != null) {
                            if (!connectTipPopup.isShowing()) {
                                tipText.setText(getString(R.string.measure_fail_please_re_measure));
                                int height = DensityUtils.getStatusBarHeight(this);
                                View parentView = findViewById(R.id.fl_parent);
                                connectTipPopup.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, height);
                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(300, 3000);
                        }
                    }
                }
                break;
            case 300:
                if (connectTipPopup != null && connectTipPopup.isShowing()) {
                    connectTipPopup.dismiss();
                }
                finish();
                break;
            case 10000:
                int minute = msg.arg1;
                int second = msg.arg2;
                String secondStr ;
                // Pads seconds below 10 with a zero, so 0 minutes and 5 seconds shows "0:05", and
                // 2 minutes and 29 seconds shows "2:29".
                if (second>=10){
                    secondStr = ""+second;
                }else {
                    secondStr = "0"+second;
                }
                if(countdownText != null){
                    if (minute > 0){
                        countdownText.setText(minute + ":" +secondStr);
                    }else{
                        countdownText.setText("0:"+secondStr);
                    }
                }
              break;
            case 20000: //手表蓝牙连接状态
               // An arg1 of 0 means the watch's Bluetooth link dropped, which ends the measurement
               // through onConnectionLost.
               if(msg.arg1 == 0){
                    Logger.info(TAG,"手表蓝牙断开");
                    onConnectionLost();
               }
                break;
            case 20007: // 接触不良
                if (connectTipPopup != null) {
                    // An arg1 of 1 hides the warning. Any other value shows it just below the
                    // title bar, using 50 dp when the title bar has not been measured yet and
                    // reports height 0.
                    if (msg.arg1 == 1) { // 接触良好
                        if (connectTipPopup.isShowing()) {
                            connectTipPopup.dismiss();
                        }
                    } else {  // 接触不良
                        if (!connectTipPopup.isShowing()) {
                            int height = DensityUtils.getStatusBarHeight(this);
                            int titleHeight = titleBarContainer.getHeight();
                            if (titleHeight == 0) {
                                titleHeight = DensityUtils.dipToPx(this, 50);
                            }
                            connectTipPopup.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, 0, height + titleHeight);
                        }
                    }
                }
                break;
            case 20009:
                // An arg1 of 1 only asks the user to move closer to the phone; any other value is
                // treated as a lost connection.
                if (msg.arg1 == 1) {
                    DialogUtils.showToast(this, getString(R.string.please_get_close_to_phone));
                } else {
                    onConnectionLost();
                }
                break;
            case 20016:
                addHrSample(msg.arg1);
                if (heartRateText != null) {
                    heartRateText.setText(ValueFormatter.formatValueBelow250(msg.arg1));
                }
                break;
            case 20001: //ECG波形数据
                if (hrvMeasurer != null) {
                    // Each ECG sample in arg2 is fed to the calculator, the scrolling wave and the
                    // bar display in that order.
                    hrvMeasurer.feedData(2, msg.arg2);
                }
                if (waveView != null) {
                    waveView.addWaveData(msg.arg2);
                }
                if (hrBarView!=null){
                    hrBarView.setValue(msg.arg2);
                }
                break;
            case 20012:
                Logger.info(TAG,"-------收到测量结果-----：");
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initData();
        setContentView(R.layout.activity_hrv_survey);
        initViews();
        // The countdown starts before the start command is sent to the watch.
        startCountDown(150000); //测量时间为150秒
        initConnectTip();
        startMeasure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops collection and sets the sample list to null, so late heart-rate messages are
        // ignored by addHrSample.
        collecting = false;
        if (hrSamples != null) {
            hrSamples.clear();
            hrSamples = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (measureController != null) {
            measureController.release();
            measureController = null;
        }

        if (hrvMeasurer != null) {
            hrvMeasurer.reset();
            hrvMeasurer = null;
        }
        if (connectTipPopup.isShowing()) {
            connectTipPopup.dismiss();
        }

        // Pending countdown, close and progress messages are removed, so a delayed 30000 or 300
        // cannot open the result page or call finish after destruction.
        if(handler != null){
            if (handler.hasMessages(10000)) {
                handler.removeMessages(10000);
            }
            if (handler.hasMessages(300)) {
                handler.removeMessages(300);
            }
            if (handler.hasMessages(30000)) {
                handler.removeMessages(30000);
            }
        }
    }
}
