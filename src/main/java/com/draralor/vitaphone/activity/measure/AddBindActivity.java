/*
 * Runs the screen that connects to the current device and reports whether adding it succeeded.
 * onCreate builds a Handler that routes messages back into handleMessage, starts the Bluetooth
 * connection and starts a 6-second progress animation. The OK button stays dimmed and disabled
 * until a result message arrives. For F1 devices, message 1001 triggers a second step: the user's
 * name and pid are sent through CalibrationSyncManager, and its 30009 reply decides the outcome.
 * For other device types, 1001 alone counts as success. Pressing OK then opens WearActivity for F1
 * devices, or just closes the screen for others.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.calibration.BluetoothStateHandler;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.ClockProgressBarView;

public class AddBindActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {
    private TextView addResultText;
    private ClockProgressBarView progressBar;
    private VitaPhoneApplication app;
    private Handler handler;
    /**
     * Built with the activity's handler, so whatever it reports is delivered to handleMessage;
     * onDestroy releases it.
     */
    private BluetoothStateHandler bluetoothConnector;
    /**
     * Created only for F1 devices when message 1001 arrives. Any earlier instance is released
     * first, so at most one is alive, and onDestroy releases the last one.
     */
    private CalibrationSyncManager bindTask;
    private Button okButton;

    private void initBluetooth() {
        app = (VitaPhoneApplication) getApplication();
        // The handler calls back into handleMessage, so it must exist before the connector and the
        // sync manager are built with it.
        handler = new Handler(this);
        bluetoothConnector = new BluetoothStateHandler(this, handler);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitleText(getString(R.string.add_device));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        progressBar = (ClockProgressBarView) findViewById(R.id.clock_progress_bar);
        addResultText = (TextView) findViewById(R.id.tv_add_reslut);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        // Dimmed and disabled so the user cannot leave before a result is known. Each final result
        // branch in handleMessage restores full alpha and enables it.
        okButton.setAlpha(0.3f);
        okButton.setEnabled(false);
    }

    private void startBinding() {
        String realName = app.getUserInfo().getSurname() + app.getUserInfo().getFirstname();
        String account = app.getUserInfo().getAccount();
        String deviceName = DeviceInfo.getInstance().getDeviceName();
        String deviceId = DeviceInfo.getInstance().getDeviceId();
        bluetoothConnector.connect();
        // 6 * 1000 = 6000 ms is the wait time given to the clock animation; its end state is set
        // later through setResult.
        progressBar.setProgressWaitTimeMillis(6 * 1000);
        progressBar.startProgress();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_F1) {
                    // Releases a previous sync manager before replacing it, so a repeated 1001
                    // does not leave an older one attached to the same handler.
                    if (bindTask != null) {
                        bindTask.release();
                        bindTask = null;
                    }
                    bindTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                    UserInfo userInfo = app.getUserInfo();
                    // The name is surname followed by first name with no separator; the pid
                    // becomes a string by concatenating it with an empty string.
                    bindTask.sendUserInfo(userInfo.getSurname() + userInfo.getFirstname(), userInfo.getPid() + "");
                } else {
                    okButton.setAlpha(1.0f);
                    okButton.setEnabled(true);
                    progressBar.setResult(true);
                    addResultText.setText(getString(R.string.add_device_success));
                }
                break;
            case 1002:
                // arg1 picks the failure text: 0 means server binding, 1 means Bluetooth
                // connection, and any other value means Bluetooth activation.
                if (msg.arg1 == 0) {
                    DialogUtils.showToast(this, getString(R.string.bound_server_failed));
                } else if (msg.arg1 == 1) {
                    DialogUtils.showToast(this, getString(R.string.connect_blue_failed));
                } else {
                    DialogUtils.showToast(this, getString(R.string.failed_bluetooth_activation));
                }
                if (bluetoothConnector != null) {
                    // Marks the shared DeviceInfo as disconnected before dropping the link, so the
                    // shared state no longer reports a connection.
                    DeviceInfo.getInstance().setConnectState(false);
                    bluetoothConnector.disconnect();
                }
                okButton.setAlpha(1.0f);
                okButton.setEnabled(true);
                progressBar.setResult(false);
                addResultText.setText(getString(R.string.add_device_fail));
                break;
            case 30009:
                int apiResult = msg.arg1;
                // Only a positive result from the sync step counts as success.
                if (apiResult > 0) {
                    okButton.setAlpha(1.0f);
                    okButton.setEnabled(true);
                    progressBar.setResult(true);
                    addResultText.setText(R.string.will_calibration);
                } else {
                    // A zero or negative result becomes a failure. sendEmptyMessage leaves arg1 at
                    // 0, so the 1002 branch shows the server binding failure text.
                    handler.sendEmptyMessage(1002);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBluetooth();
        initTitleBar();
        setContentView(R.layout.activity_add_bind);
        initViews();
        startBinding();
    }

    @Override
    protected void onDestroy() {
        // Releases the connector, stops both the progress and clock animations, and releases the
        // sync manager, so nothing started here keeps running after the screen is gone.
        super.onDestroy();
        if (bluetoothConnector != null) {
            bluetoothConnector.release();
        }
        if (progressBar != null) {
            progressBar.stopProgress();
            progressBar.stopClock();
        }
        if (bindTask != null) {
            bindTask.release();
            bindTask = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_F1) {
                    // Calibration index 3 is stored in the shared CaliValueHolder before
                    // WearActivity starts. This screen then finishes, so back navigation skips it.
                    CaliValueHolder.getInstance().setCaliIndex(3);
                    Intent intent = new Intent(AddBindActivity.this, WearActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
