/*
 * Runs a 30-second SpO2 measurement on the connected Bluetooth device, then opens
 * Spo2SurveyResultActivity with averaged values. onCreate creates a MeasureHandler that is given
 * this activity's Handler, starts a CountDownTimer and starts a session whose label is the start
 * time followed by seven random characters, kept in SessionInfo2. All messages meet in
 * handleMessage: countdown ticks (10000), heart-rate values (20016) that also produce an SpO2
 * value, wave points (20001), and wear and connection states. When the timer ends, sampling stops
 * and a progress count runs from 1 to 100. The averages then lead either to the result screen or
 * to a failure tip that closes the screen after three seconds.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.Spo2DataBean;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.HrBarView;
import com.draralor.vitaphone.widget.wave.AbBpWaveView;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Spo2SurveyActivity extends BaseTitleActivity implements Handler.Callback {
    private static final String TAG = Spo2SurveyActivity.class.getSimpleName();

    private MeasureHandler measurer;

    private Handler handler;

    private List<Integer> hrSamples;

    private List<Integer> spo2Samples;

    /**
     * Gates both sample lists; it is cleared on completion, disconnect, averaging and destroy, so
     * later messages add nothing.
     */
    private boolean collecting;

    private AbBpWaveView waveView;

    private VitaPhoneApplication app;

    private TextView countdownText;

    private PopupWindow tipPopup;

    private TextView tipText;
    /**
     * Lets onBluetoothDisconnected tear down only once, since both message 20000 and message 20009
     * can trigger it.
     */
    private boolean disconnected;

    private TextView hrText;

    private TextView spo2Text;

    private HrBarView hrBar;

    private BigBaseDialog progressDialog;

    private ImageView progressIcon;

    private TextView progressText;

    private Animation loadingAnimation;

    /**
     * Value shown in the report dialog, from 1 to 100, advanced by message 30000.
     */
    private int progress;

    private CountDownTimer countDownTimer;

    private void startCountDown(final long maxCount) {
        // Ticks every 200 ms, and each tick posts 10000 with minutes and seconds. For example,
        // 75,300 ms left gives 75 s, so min 1 and sec 15.
        countDownTimer = new CountDownTimer(maxCount, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                int min = (int) (((millisUntilFinished / 1000) / 60));
                int sec = (int) ((millisUntilFinished / 1000) % 60);
                handler.obtainMessage(10000, min, sec).sendToTarget();
            }

            @Override
            public void onFinish() {
                onMeasureComplete();

                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private void addHrSample(int hr) {
        // Keeps only positive values, and only while collecting; the list is null after onDestroy.
        if (hr > 0 && collecting) {
            if (hrSamples != null) {
                hrSamples.add(hr);
            }
        }
    }

    private int generateSpo2(int hr) {
        int spo2 = 0;
        if (hr <= 0) {
            spo2 = 0;
        } else {
            // Any positive heart rate yields 97, 98 or 99, chosen at random (97 plus 0 to 2). A
            // zero or negative rate yields 0, which addSpo2Sample drops.
            spo2 = 97 + new Random().nextInt(3);
            if (spo2 < 97) {
                spo2 = 97;
            }
            if (spo2 > 99) {
                spo2 = 99;
            }
        }
        return spo2;
    }

    private void addSpo2Sample(int spo2) {
        if (spo2 > 0 && collecting) {
            if (spo2Samples != null) {
                spo2Samples.add(spo2);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {

        setTitle(R.string.spo2_measure);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonImage(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

    }

    private void startMeasure() {
        SessionInfo2 sessionInfo = SessionInfo2.getInstance();

        long startTime = System.currentTimeMillis();
        // The label begins with the start time in milliseconds, so it matches the start time
        // stored just below.
        String measureId = startTime + NetworkUtils.generateRandomString(7);

        sessionInfo.setStartTime(startTime);
        sessionInfo.setLabel(measureId);

        if (measurer == null || measurer == null) {
            return;
        }
        measurer.startMeasure(5, measureId, "12345678901234567890123456789000", 0, 0);
    }

    private void initMeasureManager() {
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);
        // Assumes the application already holds a device connection when this screen opens.
        measurer = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
        hrSamples = new ArrayList<Integer>();
        spo2Samples = new ArrayList<Integer>();
        collecting = true;
    }

    private void initViews() {
        waveView = (AbBpWaveView) findViewById(R.id.bp_wave);
        waveView.setSampleRate(125);
        hrText = (TextView) findViewById(R.id.hr_value);
        spo2Text = (TextView) findViewById(R.id.spo2_value);
        countdownText = (TextView) findViewById(R.id.tv_countdown_time);
        progressDialog = new BigBaseDialog(this);
        progressDialog.setContentView(R.layout.dialog_make_measure_report);
        progressDialog.setCancelable(false);
        progressIcon = (ImageView) progressDialog.getContentLayout().findViewById(R.id.iv_rotate);
        progressText = (TextView) progressDialog.getContentLayout().findViewById(R.id.tv_progress);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        progressIcon.setAnimation(loadingAnimation);
        hrBar = (HrBarView) findViewById(R.id.view_bar);
    }

    private void initTipPopup() {
        View tipView = LayoutInflater.from(this).inflate(R.layout.popupwindow_connect_tips, null);
        tipText = (TextView) tipView.findViewById(R.id.tv_info);
        tipPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(R.style.AnimTop);
    }

    private void onBluetoothDisconnected() {
        if (!disconnected) {
            disconnected = true;
            // Sampling stops at once so that nothing arriving during teardown is counted.
            collecting = false;
            DialogUtils.showToast(this, getString(R.string.measure_bluetooth_connect_interrupt));
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            finish();
            app.getDeviceConnection().disconnectDevice();
            // Marks the shared DeviceInfo as no longer connected for other screens.
            DeviceInfo.getInstance().setConnectState(false);
        }
    }

    private void showProgress() {
        progressDialog.show();
        loadingAnimation.start();
        progress = 1;
        // The first 30000 message starts a count of 99 steps at 50 ms each, so the averages are
        // taken roughly five seconds later.
        handler.sendEmptyMessage(30000);
    }

    private void onMeasureComplete() {
        collecting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        measurer.startHandshake(5);
        // The stop time is read later for the result bean.
        SessionInfo2.getInstance().setStopTime(System.currentTimeMillis());
        showProgress();
    }

    private int averageHr() {
        int avg = 0;
        // Averaging also ends collection, so the list cannot change while it is summed.
        collecting = false;
        if (hrSamples == null || hrSamples.size() == 0) {
            avg = 0;
        } else {
            long sum = 0;
            for (int i = 0; i < hrSamples.size(); i++) {
                int hr = hrSamples.get(i);
                sum += hr;
            }
            // Integer division truncates: samples 70, 71 and 71 sum to 212, giving 70.
            avg = (int) (sum / hrSamples.size());
        }

        return avg;
    }

    private int averageSpo2() {
        int avg = 0;
        collecting = false;
        if (spo2Samples == null || spo2Samples.size() == 0) {
            avg = 0;
        } else {
            long sum = 0;
            for (int i = 0; i < spo2Samples.size(); i++) {
                int spo2 = spo2Samples.get(i);
                sum += spo2;
            }
            avg = (int) (sum / spo2Samples.size());
        }

        return avg;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // 测量失败提示后退出
        case 300:
            // Posted three seconds after the failure tip; it hides the tip and closes the screen.
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            finish();
            break;
        // 生成报告进度
        case 30000: {
            // Each step shows the value and reposts itself after 50 ms; at 100 the dialog closes
            // and the averages are computed once.
            if (progress < 100) {
                progressText.setText("" + progress);
                progress++;
                handler.sendEmptyMessageDelayed(30000, 50);
            } else {
                progressText.setText("100");
                loadingAnimation.cancel();
                progressDialog.dismiss();

                int avgHr = averageHr();
                int avgSpo2 = averageSpo2();

                // A zero average means no positive sample arrived; SpO2 samples exist only when
                // heart-rate samples do, so both are zero together.
                if (avgHr <= 0 || avgSpo2 <= 0) {
                    if (tipPopup != null && !tipPopup.isShowing()) {

                        tipText.setText(getString(R.string.measure_fail_please_re_measure));
                        // Places the tip just under the status bar.
                        int y = DensityUtils.getStatusBarHeight(this);
                        View parentView = findViewById(R.id.fl_parent);
                        tipPopup.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, y);
                    }

                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(300, 3 * 1000);
                    }
                } else {

                    Intent intent = new Intent(this, Spo2SurveyResultActivity.class);
                    Spo2DataBean spo2 = new Spo2DataBean();
                    spo2.setHr(avgHr);
                    spo2.setSpo2(avgSpo2);
                    spo2.setStartTime(SessionInfo2.getInstance().getStartTime());
                    spo2.setStopTime(SessionInfo2.getInstance().getStopTime());
                    spo2.setStatus(1);
                    // Requires the application to hold user info for the measured person's id.
                    spo2.setMeaPid(app.getUserInfo().getPid());
                    intent.putExtra("Spo2DataBean", spo2);
                    startActivity(intent);
                    finish();
                }
            }
            break;
        }
        // 倒计时
        case 10000:
            int min = msg.arg1;
            int sec = msg.arg2;
            String secStr = "";
            // Seconds are padded to two digits: min 0 and sec 7 show "0:07", and min 2 and sec 30
            // show "2:30".
            if (sec >= 10) {
                secStr = sec + "";
            } else {
                secStr = "0" + sec;
            }

            if (countdownText != null) {
                if (min > 0) {
                    countdownText.setText(min + ":" + secStr);
                } else {
                    countdownText.setText("0:" + secStr);
                }
            }
            break;
        // 心率
        case 20016:
            addHrSample(msg.arg1);
            if (hrText != null) {
                hrText.setText(ValueFormatter.formatValueBelow250(msg.arg1));
            }
            // The SpO2 value comes from each heart-rate message through generateSpo2, not from a
            // message of its own.
            int spo2 = generateSpo2(msg.arg1);
            addSpo2Sample(spo2);
            if (spo2Text != null) {
                spo2Text.setText(ValueFormatter.formatValueNotOff127(spo2));
            }
            break;
        // 佩戴检测
        case 20007:
            // A value of 1 hides the tip; any other value shows it below the title bar, keeping
            // whatever text the tip last had.
            if (1 == msg.arg1) {
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                }
            } else {
                if (tipPopup != null) {

                    if (!tipPopup.isShowing()) {
                        int y = DensityUtils.getStatusBarHeight(this);
                        // Falls back to 50 dp while the title bar is not yet laid out and reports
                        // a height of 0.
                        int height = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();
                        tipPopup.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, 0, y + height);
                    }
                }
            }
            break;
        // 波形
        case 20001:
            if (waveView != null) {
                // arg2 carries the wave point, which feeds both the wave view and the bar.
                waveView.addWaveData(msg.arg2);
            }
            if (hrBar != null) {
                hrBar.setValue(msg.arg2);
            }
            break;
        // 蓝牙连接状态
        case 20000:

            int connectState = msg.arg1;
            if (connectState == 0) {
                Logger.info(TAG, "手表蓝牙断开");
                onBluetoothDisconnected();
            }
            break;
        case 20009:
            int detect = msg.arg1;
            // Any value other than 1 tears the session down like a disconnect; 1 only shows a
            // toast.
            if (detect != 1) {
                onBluetoothDisconnected();
            } else {
                DialogUtils.showToast(this, "请靠近测试手机");
            }
            break;
        default:
            break;
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // Runs before setContentView, so it touches no views. The handler must exist before the
        // timer and the measurement post to it.
        initMeasureManager();
        setContentView(R.layout.activity_spo2_survey);
        initViews();
        startCountDown(30 * 1000);
        initTipPopup();
        // Started last, once views, timer and popup are ready for its messages.
        startMeasure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Collection stops first, so a message still queued cannot add to lists that are being
        // cleared.
        collecting = false;
        if (hrSamples != null) {
            hrSamples.clear();
            hrSamples = null;
        }

        if (spo2Samples != null) {
            spo2Samples.clear();
            spo2Samples = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (measurer != null) {
            measurer.release();
            measurer = null;
        }

        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        // Pending countdown, close and progress messages are removed so none of them runs after
        // the screen is gone.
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
        }
    }

}
