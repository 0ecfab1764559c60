/*
 * Lets the user enter systolic and diastolic values for a watch blood-pressure calibration. On a
 * valid submit it logs the current measure mode and disables the submit button. It builds a
 * CalibrationSyncManager from the application's Bluetooth connection, its device commands and a
 * Handler backed by this activity, and releases it in onDestroy. The outcome comes back as handler
 * message 30004: on success the page finishes, and on failure the device is marked disconnected
 * and disconnected, and the button is enabled again.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;

/**
 * 校准NIBP
 *
 */
public class SyncWatchNibpActivity extends BaseTitleActivity implements Handler.Callback,
        View.OnClickListener {
    private static final String TAG = SyncWatchNibpActivity.class.getSimpleName();

    private VitaPhoneApplication app;

    private DeviceCommands deviceManager;
    private BluetoothConnection bluetoothConnection;
    private CalibrationSyncManager syncController;

    private EditText sysEdit;
    private EditText diaEdit;
    private Button  submitButton;
    // 收缩压
    private int systolic;
    // 舒张压
    private int diastolic;

    private String account;
    private Handler handler;


    /**
     * Must run first in onCreate: it creates the handler and the sync manager that handleMessage
     * and onDestroy rely on.
     */
    private void initSyncController() {
        app = (VitaPhoneApplication) getApplication();
        account = app.getUserInfo().getAccount();
        bluetoothConnection = app.getDeviceConnection().getBluetoothHandler();
        deviceManager = app.getDeviceConnection().getDeviceCommands();
        handler = new Handler(this);
        syncController = new CalibrationSyncManager(this, bluetoothConnection, deviceManager, handler);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        String title = getString(R.string.my_watch_calibrate_nibp);
        setTitleText(title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        // 收缩压
        sysEdit = (EditText) findViewById(R.id.et_sync_sys);
        // 舒张压
        diaEdit = (EditText) findViewById(R.id.et_sync_dia);
        // 提交按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }


    /**
     * 判断EditText输入值是否正确
     *
     * @return 输入正确时为true
     */
    private boolean validateInput() {
        boolean result = false;
        String sysString = sysEdit.getText().toString();
        String diaString = diaEdit.getText().toString();
        if (TextUtils.isEmpty(sysString)) {
            DialogUtils.showToast(this, "收缩压不能为空");
        } else {
            systolic = Integer.valueOf(sysString);
            if (systolic >= 0 && systolic <= 255) {
                if (TextUtils.isEmpty(diaString)) {
                    DialogUtils.showToast(this, "舒张压不能为空");
                } else {
                    diastolic = Integer.valueOf(diaString);
                    if (diastolic >= 0 && diastolic <= 255) {
                        if (diastolic >= systolic) {
                            DialogUtils.showToast(this, "收缩压和舒张压输入错误");
                        } else {
                            result = true;
                        }
                    } else {
                        DialogUtils.showToast(this, "舒张压范围不对");
                    }
                }
            } else {
                DialogUtils.showToast(this, "收缩压范围不对");
            }
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 30004 carries the calibration outcome in arg1, where 1 means success.
        switch (msg.what) {
            case 30004: {
                if (msg.arg1 == 1) {
                    new NibpDataBean(systolic, diastolic);
                    // The toast is shown after finish(), using this activity as its context.
                    finish();
                    DialogUtils.showToast(this, "标定成功");
                } else {
                    // The device state is marked disconnected before the connection is dropped,
                    // and re-enabling the button lets the user submit again.
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                    DialogUtils.showToast(this, getString(R.string.bluetooth_sync_nibp_error));
                    submitButton.setEnabled(true);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (validateInput()) {

                    // 测量模式
                    int mode = MeasureSession.getInstance().getMode();
                    Logger.info(TAG,"测量模式："+mode);
                    // Disabling the button prevents repeated submits; only the failure branch of
                    // message 30004 enables it again.
                    submitButton.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_nibp);
        initSyncController();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager created in initSyncController.
        syncController.release();
    }
}
