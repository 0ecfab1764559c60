/*
 * Shows a dialog-style page that syncs the watch clock with the phone. It displays the phone's
 * current time, refreshed on each TickTimer tick through a listener registered under TAG.
 * startSync puts the page into a waiting state and posts message 1000 after 3 seconds, which calls
 * requestStart on the CalibrationSyncManager. Message 30005 then reports the result in arg1, and
 * only success enables the complete button that closes the page. onDestroy stops the clock
 * animations, releases the manager and removes the tick listener.
 */
package com.draralor.vitaphone.activity.measure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseControlActivity;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TickTimer;
import com.draralor.vitaphone.views.ClockProgressBarView;

public class SyncWatchTimeActivity extends BaseControlActivity implements Handler.Callback,
        View.OnClickListener, TickTimer.TickListener {

    private static final String TAG = SyncWatchTimeActivity.class.getSimpleName();

    private VitaPhoneApplication app;
    private CalibrationSyncManager syncController;
    private Handler handler;

    private ClockProgressBarView clockView;
    private TextView hourText;
    private TextView dateText;
    private TextView resultText1;
    private TextView resultText2;
    private Button completeButton;


    /**
     * The listener is keyed by TAG, which onDestroy uses to remove it again.
     */
    private void initData() {
        TickTimer.getInstance().addListener(TAG, this);
        handler = new Handler(this);
        app = (VitaPhoneApplication) getApplication();
        syncController = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(),
                app.getDeviceConnection().getDeviceCommands(), handler);
    }

    private void initViews() {
        clockView = (ClockProgressBarView) findViewById(R.id.clock_progress_bar);
        hourText = (TextView) findViewById(R.id.tv_hour_time);
        dateText = (TextView) findViewById(R.id.tv_date_time);
        resultText1 = (TextView) findViewById(R.id.tv_sync_result_1);
        resultText2 = (TextView) findViewById(R.id.tv_sync_result_2);
        completeButton = (Button) findViewById(R.id.btn_comple);
        completeButton.setOnClickListener(this);
    }

    /**
     * Puts the page into a waiting state: the complete button is dimmed to 30% and disabled, and
     * the clock view shows no result while its progress runs.
     */
    private void startSync() {
        resultText1.setText(getString(R.string.sync_time_ing));
        resultText2.setVisibility(View.INVISIBLE);
        completeButton.setAlpha(0.3f);
        completeButton.setEnabled(false);
        clockView.setResult(false);
        clockView.startProgress();

        // 延迟发送校准时间
        handler.sendEmptyMessageDelayed(1000, 3000);

        // 显示手机时间
        long cur = System.currentTimeMillis();
        String time = DateUtil.formatDateTime(cur, "HH:mm");
        String day = DateUtil.formatDateTime(cur, "yyyy-MM-dd  E");
        hourText.setText(time);
        dateText.setText(day);
    }

    @Override
    public void onTick3(long time) {
        long cur = System.currentTimeMillis();
        String time2 = DateUtil.formatDateTime(cur, "HH:mm");
        String day = DateUtil.formatDateTime(cur, "yyyy-MM-dd  E");
        hourText.setText(time2);
        dateText.setText(day);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: {
                // onDestroy nulls the manager, and the delayed message may still be delivered
                // after that, so the null check guards that case.
                if (syncController != null) {
                    syncController.requestStart();
                }
                break;
            }
            case 30005: {
                // 校准时间设置结果
                if (msg.arg1 == 1) {
                    // 点亮结果
                    clockView.setResult(true);
                    resultText1.setText(getString(R.string.sync_time_result_ok_1));
                    resultText2.setText(getString(R.string.sync_time_result_ok_2));
                    resultText2.setVisibility(View.VISIBLE);
                    completeButton.setAlpha(1.0f);
                    completeButton.setEnabled(true);
                } else {
                    clockView.setResult(false);
                    resultText1.setText(getString(R.string.sync_time_result_fail_1));
                    resultText2.setText(getString(R.string.sync_time_result_fail_2));
                    resultText2.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comple:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(android.R.style.Theme_Holo_InputMethod);
        setContentView(R.layout.activity_sync_watch_time);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning flags replaces any existing window flags with FLAG_DIM_BEHIND alone; the
        // content behind is dimmed to 60%.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        Display d = window.getWindowManager().getDefaultDisplay();
        // Example: a 1080x1920 display gives a 972x1536 window, that is 90% of the width and 80%
        // of the height.
        int width = (int) (d.getWidth() * 0.9);
        int height = (int) (d.getHeight() * 0.8);
        window.setLayout(width, height);
        initData();
        initViews();
        startSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clock animations are stopped before the sync manager is released and the tick
        // listener is removed.
        clockView.stopProgress();
        clockView.stopClock();
        if (syncController != null) {
            syncController.release();
            syncController = null;
        }
        TickTimer.getInstance().removeListener(TAG);
    }
}
