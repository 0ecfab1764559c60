/*
 * Runs a timed breathing exercise while collecting heart rates from the connected device, then
 * turns them into a result. onCreate wires a Handler that feeds every device and timer message
 * into handleMessage. It also starts a two-minute CountDownTimer, starts the measurement through
 * MeasureHandler with a fresh session label, and loops a 10-second breathing animation. Heart
 * rates from 20003 messages are kept in a list while recording is true. When the timer ends, a
 * loading dialog counts to 100 and the average is computed. Then either a failure tip closes the
 * screen after 3 seconds, or the average, minimum and maximum go to BreathTrainResultActivity.
 * Disconnect messages end the screen early.
 */
package com.draralor.vitaphone.activity.measure;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.HrDataBean;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.views.BreathView;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 呼吸训练
 */
public class BreathTrainActivity extends BaseTitleActivity implements Handler.Callback {
    private static final String TAG = BreathTrainActivity.class.getSimpleName();
    private BreathView breathView;

    private Handler handler;
    private VitaPhoneApplication app;
    /**
     * Heart rates in arrival order. Only positive values received while recording is true are
     * added, and onDestroy clears the list and sets it to null.
     */
    private List<Integer> heartRates;
    private MeasureHandler measureController;
    private BigBaseDialog loadingDialog;
    private CountDownTimer countDownTimer;
    private PopupWindow tipPopup;
    private TextView tipText;
    private TextView progressText;
    private ImageView rotateImage;
    private Animation rotateAnimation;
    /**
     * Drives the loading dialog's 0 to 100 text. showLoadingDialog resets it to 1, and the 30000
     * message loop advances it.
     */
    private int progressCount;
    private AnimatorSet animatorSet;
    private TextView timerText;
    private ProgressBar progressBar;
    /**
     * Advanced by one on every 10000 tick message and used as the progress bar's position.
     */
    private int progressValue = 0;
    // 总时间
    private int totalSeconds = 0;

    /**
     * Gates recordHeartRate. calculateAverageHr and computeMinMaxHr set it to false, so the list
     * stops changing while results are built.
     */
    private boolean recording;
    /**
     * Makes onConnectionLost run its teardown only once, even if several disconnect messages
     * arrive.
     */
    private boolean interrupted;

    /**
     * 开始倒计时
     *
     * @param millisInFuture    总时长
     */
    private void startCountDown(long millisInFuture) {
        // Ticks every 200 ms. Each tick updates the timer text and advances the progress bar by
        // one step, so two minutes give about 600 steps.
        countDownTimer = new CountDownTimer(millisInFuture, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 95400 ms left gives sec 95, minute 1 and second 35, sent as arg1 and
                // arg2 of message 10000.
                long sec = millisUntilFinished / 1000;
                int minute = (int) (sec / 60);
                int second = (int) (sec % 60);
                handler.obtainMessage(10000, minute, second).sendToTarget();
            }

            @Override
            public void onFinish() {
                // Ends the measurement when the full time runs out. onConnectionLost cancels the
                // timer first, so this path is not taken after a disconnect.
                onMeasureFinished();
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * 测量结束后计算最大最小心率
     *
     * @param heartrateRanges
     */
    private void computeMinMaxHr(int[] heartrateRanges) {
        if (heartrateRanges != null) {
            // Fills the array only when it has exactly two slots: index 0 receives the maximum,
            // index 1 the minimum.
            if (heartrateRanges.length == 2) {
                recording = false;
                // With no heart rates recorded, the array keeps its zero values.
                if (heartRates == null || heartRates.size() == 0) {
                    return;
                }
                int maxHr = heartRates.get(0);
                int minHr = heartRates.get(0);
                // A single pass starting from the second element. For 72, 65, 80 the result is max
                // 80 and min 65.
                for (int i = 1; i < heartRates.size(); i++) {
                    if (heartRates.get(i) > maxHr) {
                        maxHr = heartRates.get(i);
                    }
                    if (heartRates.get(i) < minHr) {
                        minHr = heartRates.get(i);
                    }
                }
                heartrateRanges[0] = maxHr;
                heartrateRanges[1] = minHr;
            }
        }
    }

    private void recordHeartRate(int hr) {
        // 记录测量过程中的心率
        if (hr > 0 && recording) {
            if (heartRates != null) {
                heartRates.add(hr);
            }
        }
    }

    private void startBreathAnimation() {
        //赋值转动角度 和时间
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView tv_breath = (TextView) findViewById(R.id.tv_breath);
        TextView tv_breath_1 = (TextView) findViewById(R.id.tv_breath_1);
        // All ten animators play together in one set. setDuration on the set gives each of them a
        // 10-second cycle, and each repeats until the set is cancelled.
        animatorSet = new AnimatorSet();
        //旋转
        ObjectAnimator obj_rotation = ObjectAnimator.ofFloat(imageView1, "rotation", 0f,
                720f);
        obj_rotation.setRepeatCount(ValueAnimator.INFINITE);
        // Scales the ring up to 5.5 times its size at mid-cycle and back, which is about 5 seconds
        // out and 5 seconds back per 10-second cycle.
        ObjectAnimator obj_scaleOne = ObjectAnimator.ofFloat(imageView1, "scaleX", 1f, 5.5f, 1f);
        // The animated fraction given to an interpolator stays between 0 and 1, so the cap at 5
        // does not take effect and the timing is linear.
        obj_scaleOne.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                return v > 5 ? 5 : v;
            }
        });
        obj_scaleOne.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator obj_scaleOne_1 = ObjectAnimator.ofFloat(imageView1, "scaleY", 1f, 5.5f, 1f);
        obj_scaleOne_1.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                return v > 5 ? 5 : v;
            }
        });
        obj_scaleOne_1.setRepeatCount(ValueAnimator.INFINITE);


        ObjectAnimator obj_scaleOne_2 = ObjectAnimator.ofFloat(imageView2, "alpha", 0, 1f, 0);
        obj_scaleOne_2.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_3 = ObjectAnimator.ofFloat(imageView2, "scaleX", 1f, 5.5f, 1f);
        obj_scaleOne_3.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_4 = ObjectAnimator.ofFloat(imageView2, "scaleY", 1f, 5.5f, 1f);
        obj_scaleOne_4.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_5 = ObjectAnimator.ofFloat(tv_breath, "alpha", 1f, 0f, 1f);
        obj_scaleOne_5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (float) animation.getAnimatedValue();
                // The label fades to nothing at mid-cycle and returns to full at the cycle
                // boundary. The prompts therefore swap when the label is fully shown or fully
                // hidden, and values between 0.01 and 0.99 leave the text unchanged.
                if (cVal >= 0.99f) {
                    tv_breath.setText(getString(R.string.start_inhaling));
                    tv_breath_1.setText(R.string.please_follow_slow_breath);
                } else if (cVal < 0.01f) {
                    tv_breath.setText(R.string.breath_begins);
                    tv_breath_1.setText(R.string.please_breathe_slowly_aperture);
                }
            }
        });
        obj_scaleOne_5.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_6 = ObjectAnimator.ofFloat(imageView, "rotation", 0f, -30f, 0f);
        obj_scaleOne_6.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_7 = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f, 1f);
        obj_scaleOne_7.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator obj_scaleOne_8 = ObjectAnimator.ofFloat(tv_breath_1, "alpha", 1f, 0f, 1f);
        obj_scaleOne_8.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.playTogether(obj_rotation,obj_scaleOne,obj_scaleOne_1,obj_scaleOne_2,obj_scaleOne_3,obj_scaleOne_4,obj_scaleOne_5,obj_scaleOne_6,obj_scaleOne_7,obj_scaleOne_8);
        animatorSet.setDuration(10*1000).start();
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.my_breathing_training);
    }


    private void resetProgress() {
        // 10 minutes
        totalSeconds = 60 * 10 + 0;
        progressBar.setMax(totalSeconds);
        progressBar.setProgress(0);
        long timeStart = System.currentTimeMillis();
        // The label is the start time in milliseconds followed by NetworkUtils.generateRandomString(7).
        String measureLabel = timeStart + NetworkUtils.generateRandomString(7);

        // Start time and label go into the shared SessionInfo2 before the measurement begins.
        // onMeasureFinished adds the stop time, and both times are later copied into the result
        // bean.
        SessionInfo2.getInstance().setStartTime(timeStart);
        SessionInfo2.getInstance().setLabel(measureLabel);


        // Without a controller, the session info is still set but no measurement is started.
        if (measureController == null) {
            return;
        }
        if (measureController != null) {
            measureController.startMeasure(5,measureLabel,"12345678901234567890123456789000",0,0);
        }
    }

    private void initMeasure() {
        // Recording is switched on at creation, before any heart rate message can arrive.
        recording = true;
        app = (VitaPhoneApplication) getApplication();
        // The handler must exist before MeasureHandler is built, because the controller is given
        // it.
        handler = new Handler(this);
        measureController = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
        heartRates = new ArrayList<>();
    }

    private void initDialogAndViews() {
        loadingDialog = new BigBaseDialog(this);
        loadingDialog.setContentView(R.layout.dialog_make_measure_report);
        loadingDialog.setCancelable(false);
        // These views live in the dialog, so they are looked up in its content layout rather than
        // in the activity.
        rotateImage = (ImageView) loadingDialog.getContentLayout().findViewById(R.id.iv_rotate);
        progressText = (TextView) loadingDialog.getContentLayout().findViewById(R.id.tv_progress);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotateImage.setAnimation(rotateAnimation);
        breathView = (BreathView) findViewById(R.id.bv_view);

        progressBar = findViewById(R.id.progressBar);
    }

    private void initPopup() {
        View contentView = LayoutInflater.from(BreathTrainActivity.this).inflate(R.layout.popupwindow_connect_tips, null);
        tipText = (TextView) contentView.findViewById(R.id.tv_info);
        // Full width and wrapped height. It is shown below the title bar for the 20007 tip and
        // below the status bar for a failed training.
        tipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(R.style.AnimTop);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:
                int min = msg.arg1;
                int sec = msg.arg2;
                // Seconds below 10 get a leading zero: minute 0 and second 7 give 0:07, minute 1
                // and second 35 give 1:35.
                String secStr = "" + sec;
                if (sec < 10) {
                    secStr = "0" + sec;
                }
                if (timerText != null) {
                    if (min > 0) {
                        timerText.setText(min + ":" + secStr);
                    } else {
                        timerText.setText("0:" + secStr);
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The increment and the bar update both run on the UI thread, where the
                        // progress bar is changed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressValue ++;
                                progressBar.setProgress(progressValue);
                            }
                        });
                    }
                }).start();
                break;
            case 20000:
                // Only arg1 0 counts as a disconnect.
                if (msg.arg1 == 0) {
                    Logger.info(TAG, "手表蓝牙断开");
                    onConnectionLost();
                }
                break;
            case 20003:
                int hr = msg.arg1;
                // arg1 carries the heart rate; recordHeartRate decides whether to keep it.
                recordHeartRate(hr);
                break;
            case 20007:
                if (tipPopup == null) {
                    break;
                }
                int wearResult = msg.arg1;
                // arg1 1 hides the tip. Any other value shows it if it is not already showing,
                // placed below the status bar and the title bar.
                if (wearResult == 1) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }
                } else {
                    if (!tipPopup.isShowing()) {
                        int titleHeight = DensityUtils.getStatusBarHeight(this);
                        // Before layout the title bar reports a height of 0, so 50 dp is used
                        // instead.
                        int titleBarHeight = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();

                        tipPopup.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, 0, titleHeight + titleBarHeight);
                    }
                }
                break;
            case 20009:
                int wearStatus = msg.arg1;
                // arg1 1 only asks the user to move closer; any other value ends the training as a
                // lost connection.
                if (wearStatus == 1) {
                    DialogUtils.showToast(this, getString(R.string.please_get_close_to_phone));
                } else {
                    onConnectionLost();
                }
                break;
            case 20011:
                int rrValue = msg.arg1;
                break;

            case 20012:
                Logger.info(TAG, "-------收到测量结果-----：");
                break;
            case 333211:
                Logger.info(TAG, System.currentTimeMillis() + "===time");
                // Re-posts itself every 10 seconds and logs the time on each run, until onDestroy
                // removes it.
                handler.sendEmptyMessageDelayed(333211, 10000);
                break;
            case 30000:
                // Counts the dialog text up by one every 50 ms. Starting from 1, it takes 99
                // steps, about 5 seconds, to reach 100.
                if (progressCount < 100) {
                    progressText.setText("" + progressCount);
                    progressCount++;
                    handler.sendEmptyMessageDelayed(30000, 50);
                } else {
                    progressText.setText("100");
                    rotateAnimation.cancel();
                    loadingDialog.dismiss();
                    //显示结果
                    int result = calculateAverageHr();
                    // calculateAverageHr returns 0 when no heart rate was kept, which leads to the
                    // failure tip.
                    if (result <= 0) { //没有有效数据， 重新测
                        if (tipPopup != null && !tipPopup.isShowing()) {
                            tipText.setText(getString(R.string.training_failed_please_retrain));
                            int titleHeight = DensityUtils.getStatusBarHeight(this);
                            View vp = findViewById(R.id.fl_parent);
                            tipPopup.showAtLocation(vp, Gravity.TOP | Gravity.LEFT, 0, titleHeight);
                        }
                        if (handler != null) {
                            // Message 300 dismisses the tip and finishes the screen after 3
                            // seconds, leaving the text readable until then.
                            handler.sendEmptyMessageDelayed(300, 3000);
                        }
                    } else {  //跳转结果
                        Intent intent = new Intent(BreathTrainActivity.this, BreathTrainResultActivity.class);
                        int[] heartrateRanges = new int[2];
                        // Runs after calculateAverageHr has set recording to false, so the
                        // minimum, maximum and average all come from the same list.
                        computeMinMaxHr(heartrateRanges);
                        HrDataBean hrData = new HrDataBean();
                        hrData.setHr(result);
                        hrData.setStartTime(SessionInfo2.getInstance().getStartTime());
                        hrData.setStopTime(SessionInfo2.getInstance().getStopTime());
                        hrData.setStatus(0X1);
                        hrData.setMeaPid(app.getUserInfo().getPid());
                        hrData.setMaxHr(heartrateRanges[0]);
                        hrData.setMinHr(heartrateRanges[1]);
                        // BreathTrainResultActivity reads the bean back under this same key.
                        intent.putExtra("HrDataBean", hrData);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case 300:
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                }
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    private void onConnectionLost() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        recording = true;
        // Only the first call cancels the timer, finishes the screen, disconnects the device and
        // clears the shared connect state. Later calls only stop the animation if it is still
        // running.
        if (!interrupted) {
            interrupted = true;
            String str = getString(R.string.measure_bluetooth_connect_interrupt);
            DialogUtils.showToast(this, str);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            finish();
            app.getDeviceConnection().disconnectDevice();
            DeviceInfo.getInstance().setConnectState(false);
        }
    }

    private void showLoadingDialog() {
        loadingDialog.show();
        rotateAnimation.start();
        progressCount = 1;
        handler.sendEmptyMessage(30000);
    }

    /**
     * 测量结束
     */
    private void onMeasureFinished() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Recording stays on, so heart rates that arrive during the loading count are still added;
        // calculateAverageHr switches it off.
        recording = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Starts the handshake with 5, the same value passed to startMeasure, then stamps the stop
        // time before the loading dialog begins counting.
        measureController.startHandshake(5);
        SessionInfo2.getInstance().setStopTime(System.currentTimeMillis());
        showLoadingDialog();
    }
    private int calculateAverageHr() {
        int averageHr = 0;
        // Stops recording first, so the list cannot grow while it is being summed.
        recording = false;
        if (heartRates == null || heartRates.size() == 0) {
           return averageHr;
        }
        // The sum is a long, so many readings cannot overflow it. The division truncates: 72 + 65
        // + 80 = 217, and 217 divided by 3 gives 72.
        long sumHr = 0;
        for (int i = 0; i < heartRates.size(); i++) {
            sumHr = sumHr + heartRates.get(i);
        }
        averageHr = (int) (sumHr / heartRates.size());
        return averageHr;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initTitle();
        initMeasure();
        setContentView(R.layout.activity_breath_train);

        initDialogAndViews();
        // Two minutes; resetProgress below sizes the progress bar to the matching 600 ticks.
        startCountDown(2 * 60 * 1000);
        initPopup();

        // Must follow initDialogAndViews, because it uses the progress bar found there.
        resetProgress();
        //资源放大缩小
        startBreathAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops recording and drops the list, so a late heart rate message finds a null list and
        // is ignored.
        recording = false;
        if (heartRates != null) {
            heartRates.clear();
            heartRates = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (measureController != null) {
            measureController.release();
            measureController = null;
        }
        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        // Removes pending timer, close, loading and logging messages, so none of them runs against
        // a destroyed screen.
        if (handler != null) {
            if (handler.hasMessages(10000)) {
                handler.removeMessages(10000);
            }
            if (handler.hasMessages(300)) {
                handler.removeMessages(300);
            }
            if (handler.hasMessages(30000)) {
                handler.removeMessages(30000);
            }
            if (handler.hasMessages(333211)) {
                handler.removeMessages(333211);
            }

        }
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

}
