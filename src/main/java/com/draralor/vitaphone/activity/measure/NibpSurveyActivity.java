/*
 * Runs a blood-pressure measuring screen. onCreate opens a MeasureSession under the user's pid and
 * builds a MeasureHandler with a Handler whose handleMessage dispatches on message codes for
 * connection state, samples, readings and this screen's own delayed steps. Each valid
 * systolic/diastolic pair updates the text, the dynamic chart, the session's sample recorder and
 * the CountDownHelper, whose onTimerFinish decides the outcome. On success the last reading is
 * forwarded, a progress dialog counts to 100 and NibpSurveyResultActivity replaces this screen; on
 * failure a connection tip drops down and the screen closes three seconds later. finished makes
 * exitMeasure act once, and started tells onDestroy whether the session was already stopped.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.CommandQueue;
import com.draralor.vitaphone.measure.CountDownHelper;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.chat.NibpDynamicView;
import com.bravitec.app.support.Logger;

/**
 * @ClassName: NibpSurveyActivity
 * @Description: 血压测量界面
 */

public class NibpSurveyActivity extends BaseTitleActivity implements Handler.Callback, CountDownHelper.TimerCallback {

    private static final String TAG = NibpSurveyActivity.class.getSimpleName();
    private VitaPhoneApplication app;

    /**
     * Taken from iv_frame's drawable in initViews, started there and stopped in onDestroy.
     */
    private AnimationDrawable frameAnimation;
    private ImageView frameView;
    private TextView diaValueView;
    private DeviceCommands deviceSession;
    private Handler handler;
    private MeasureHandler measureController;
    /**
     * Set by the first exitMeasure call, so a second exit request (for example a connection loss
     * followed by a weak-signal message) does nothing.
     */
    private boolean finished;
    private BluetoothConnection bluetooth;
    private NibpDynamicView dynamicView;
    private Animation rotateAnimation;
    private CountDownHelper reportSyncer;
    private TextView sysValueView;
    private PopupWindow tipsPopup;
    private BigBaseDialog loadingDialog;
    private ImageView rotateView;
    private TextView progressView;
    /**
     * Percentage shown in the report dialog; it advances by one on each 30000 message.
     */
    private int progress;
    private MeasureSession dataManager;
    /**
     * True once the timer has reported success; onDestroy then skips stopMeasure(false) because
     * beginMeasure already called stopMeasure(true).
     */
    private boolean started = false;
    boolean active = true;

    /**
     * Ticks are ignored; only onTimerFinish drives this screen.
     */
    @Override
    public void onTimerTick(long tick) {

    }

    /**
     * 退出测量界面
     *
     * @param countDown 是否因蓝牙连接中断而退出
     */
    private void exitMeasure(boolean countDown) {
        if (!finished) {
            finished = true;
            finish();
            // countDown is true only for a connection loss (20000 with arg1 0) or a 20009 message
            // other than 1; the timeout path passes false and leaves the device connected.
            if (countDown) {
                // 断开设备连接
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
                DialogUtils.showToast(this, getString(R.string.measure_bluetooth_connect_interrupt));
            }
        }
    }

    /**
     * 1.修改主题
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.main_nibp_measure);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

    }


    /**
     * 2、初始化各个测量管理
     */
    private void initManagers() {
        app = (VitaPhoneApplication) getApplication();
        dataManager = MeasureSession.getInstance();
        // The data path is the resource prefix plus the pid and a slash, e.g. prefix + "1234/" for
        // pid 1234; the same pid as text names the session.
        String saveMeasureDataPath = getResources().getString(R.string.save_measure_data_path)
                + app.getUserInfo().getPid() + "/";
        long id = app.getUserInfo().getPid();
        dataManager.startMeasure(id + "", saveMeasureDataPath);
        bluetooth = app.getDeviceConnection().getBluetoothHandler();
        // Handler(this) makes handleMessage the receiver, and because it is created in onCreate
        // its messages run on the main thread.
        handler = new Handler(this);
        measureController = new MeasureHandler(bluetooth, deviceSession, handler);
        if (measureController != null) {

        }
        // This activity is the TimerCallback, so onTimerFinish and onTimerTick receive the syncer's
        // results.
        reportSyncer = new CountDownHelper(this);
    }

    /**
     * 3、加载并初始化Views
     */
    private void initViews() {
        // The dialog cannot be cancelled by the user; only the 30000 loop dismisses it.
        loadingDialog = new BigBaseDialog(this);
        loadingDialog.setContentView(R.layout.dialog_make_measure_report);
        loadingDialog.setCancelable(false);
        rotateView = (ImageView) loadingDialog.getContentLayout().findViewById(R.id.iv_rotate);
        progressView = (TextView) loadingDialog.getContentLayout().findViewById(R.id.tv_progress);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotateView.setAnimation(rotateAnimation);
        sysValueView = (TextView) findViewById(R.id.tv_sys_value);
        diaValueView = (TextView) findViewById(R.id.tv_dia_value);
        dynamicView = (NibpDynamicView) findViewById(R.id.nibp_dynamic_view);
        frameView = (ImageView) findViewById(R.id.iv_frame);
        // The cast requires iv_frame's drawable to be an AnimationDrawable; starting it here keeps
        // the frames running for the whole measurement.
        frameAnimation = (AnimationDrawable) frameView.getDrawable();
        frameAnimation.start();

    }

    /**
     * 4、初始化连接提示窗口
     */
    private void initTipsPopup() {
        // Inflated without a parent; the popup supplies full width and wrap-content height, and
        // AnimTop sets its show and hide animation.
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_nibp_connect_tips, null);
        tipsPopup = new PopupWindow(view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsPopup.setAnimationStyle(R.style.AnimTop);
    }


    /**
     * 显示报告生成进度
     */
    private void startMeasure() {
        // Shows the dialog and sends 30000 at once; each 30000 reschedules itself 10 ms later, so
        // counting from 1 to 100 takes about a second before the result screen opens.
        loadingDialog.show();
        rotateAnimation.start();
        progress = 1;
        handler.sendEmptyMessage(30000);
    }

    private void beginMeasure() {
        // Set before anything else so onDestroy does not stop the session a second time with
        // false.
        started = true;
        dataManager.stopMeasure(started);
        // 400 runs about 200 ms later, after the dialog is up, and forwards the last recorded
        // reading.
        handler.sendEmptyMessageDelayed(400, 200);
        startMeasure();
    }

    @Override
    public void onTimerFinish(boolean okay) {
        // okay comes from the CountDownHelper that case 20004 feeds through countTick.
        if (okay) {
            beginMeasure();
        } else {
            // The tip sits just below the title bar: status-bar height plus the bar's height, or
            // 50 dp while the bar is not yet laid out and reports 0.
            if (!tipsPopup.isShowing()) {
                int yoffset = DensityUtils.getStatusBarHeight(this);
                int xoffset = 0;
                int titleHeight = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();
                tipsPopup.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, xoffset, titleHeight + yoffset);
            }
            // Releasing and nulling here makes the later 400 and onDestroy checks skip the
            // controller.
            if (measureController != null) {
                measureController.release();
                measureController = null;
            }
            if (handler != null) {
                // 300 closes the screen after 3000 ms and leaves the tip visible until then.
                handler.sendEmptyMessageDelayed(300, 3000);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 300:
                exitMeasure(false);
                break;
            case 400: {
                // A null controller (after a failed timer or an earlier release) means there is
                // nothing to forward.
                if (measureController == null) {
                    break;
                }
                // The last pair kept by addMeasurement in case 20004 is sent with a third argument
                // of 0, and then the controller is released once.
                NibpDataBean bean = dataManager.getSampleRecorder().getLastNibp();
                if (bean != null) {
                    Logger.info(TAG, "sys:" + bean.getSys() + ",dia:" + bean.getDia());
                    measureController.forwardData(bean.getSys(), bean.getDia(), 0);
                }
                measureController.release();
                measureController = null;
            }
            break;
            case 10000://测量倒计时通知
                int minute = msg.arg1;
                int second = msg.arg2;
                break;
            case 20000://蓝牙连接状态
                // arg1 0 means the link dropped; exiting with true also marks the device
                // disconnected.
                if (msg.arg1 == 0) {
                    exitMeasure(true);
                }
                break;
            case 20001:
                // Both arguments go to the event recorder, and arg2 is also queued on
                // CommandQueue.
                dataManager.getEventRecorder().addEcgWave(msg.arg1, msg.arg2);
                CommandQueue.enqueue(msg.arg2);
                break;
            case 20003: {
                // Rates of zero or below are logged but not recorded.
                if (msg.arg1 >  0) {
                    dataManager.getEventRecorder().addHeartRate(msg.arg1);
                }

                Logger.info(TAG, "---\u5fc3\u7387" + msg.arg1);
            }
            break;
            case 20004: {
                Logger.info(TAG, "sys:" + msg.arg1 + ",dia:" + msg.arg2);
                // Only pairs with systolic above diastolic are kept: 120/80 passes, while 0/0 or
                // 80/80 never reach the views, chart, recorder or timer.
                if (msg.arg1 > msg.arg2) {
                    sysValueView.setText(ValueFormatter.formatValue(msg.arg1));
                    diaValueView.setText(ValueFormatter.formatValue(msg.arg2));
                    // Each kept reading is stamped on the chart with the current wall-clock time.
                    dynamicView.addRecord(msg.arg1, msg.arg2, System.currentTimeMillis());
                    dataManager.getSampleRecorder().addMeasurement(msg.arg1, msg.arg2);
                    reportSyncer.countTick(msg.arg1, msg.arg2);
                }
            }
            break;
            case 20005: {
                Logger.info(TAG, "\u5fc3\u7535\u8282\u5f8b" + msg.arg1);
            }
            break;
            case 20007:
                // The popup is null only before initTipsPopup, which runs last in onCreate.
                if (tipsPopup == null) {
                    break;
                }
                // arg1 1 hides the tip; any other value shows it with the same placement as
                // onTimerFinish.
                if (msg.arg1 == 1) {
                    if (tipsPopup.isShowing()) {
                        tipsPopup.dismiss();
                    }
                    break;
                }
                if (!tipsPopup.isShowing()) {
                    int yoffset = DensityUtils.getStatusBarHeight(this);
                    int xoffset = 0;
                    int titleHeight = titleBarContainer.getHeight() == 0 ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();
                    tipsPopup.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, xoffset, titleHeight + yoffset);
                }
                break;
            case 20009://信号强度提示
                // arg1 1 only warns with a toast; any other value exits as a connection loss.
                if (msg.arg1 == 1) {
                    DialogUtils.showToast(this, "\u8bf7\u9760\u8fd1\u6d4b\u8bd5\u624b\u673a");
                } else {
                    exitMeasure(true);
                }
                break;
            case 20011://血压系数
                int status = msg.arg1;
                Logger.info(TAG, "--\u8840\u538b\u7cfb\u6570\uff1a" + status);

                break;
            case 30000:

                // Trace: progress 1 shows "1" and becomes 2, and this repeats every 10 ms; at 100
                // the else branch shows "100", stops the spinner, dismisses the dialog and opens
                // the result screen without sending another 30000.
                if (progress < 100) {
                    // 进度未满时每10毫秒加1
                    progressView.setText(progress + "");
                    progress++;
                    handler.sendEmptyMessageDelayed(30000, 10);
                } else if (progress >= 100) {
                    progressView.setText(progress + "");
                    progress++;
                    rotateAnimation.cancel();
                    // 关闭对话框, 跳转界面
                    loadingDialog.dismiss();

                    // finish() removes this screen, so going back from the result does not return
                    // here.
                    startActivity(new Intent(NibpSurveyActivity.this, NibpSurveyResultActivity.class));
                    finish();
                }
                break;
        }

        // Returning false passes each message on to the Handler's own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initManagers touches no views, so it can run before setContentView; initViews needs the
        // layout.
        initTitle(); // 1、修改Title主题
        initManagers(); //2、初始化各管理器
        setContentView(R.layout.activity_nibp_survey);
        initViews();//3、初始化Views
        initTipsPopup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a reported success the session is stopped with false here; otherwise
        // beginMeasure already stopped it.
        if (!started) {
            dataManager.stopMeasure(false);
        }
        if (measureController != null) {
            if (!started) {

            }
            measureController.release();
            measureController = null;
        }
        // The popup window is dismissed so it does not outlive the activity.
        if (tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
        if (reportSyncer != null) {
            reportSyncer.stopTimer();
        }
        frameAnimation.stop();
    }
}
