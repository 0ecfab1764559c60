/*
 * Unbinds the paired watch from the logged-in user and shows the outcome. On creation it builds a
 * BindStateHandler from the application's Bluetooth connection and device commands, giving it this
 * activity's handler. It then shows the device ID, user name and account. The first tap on the
 * button starts the reset and a progress animation. Results come back as message 2001 (success) or
 * 2002 (failure, with the reason in arg1), and both are re-posted as 2000. On 2000 with arg1 0,
 * the stored device identity is cleared from DeviceInfo and DevicePrefs and the device is
 * disconnected. Any 2000 result sets bindFinished, so the next tap closes the page.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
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
import com.draralor.vitaphone.calibration.BindStateHandler;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.DeviceController;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.views.ClockProgressBarOverturnView;

/**
 * 解绑设备页面
 */

public class FreeBindActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {

    private static final String TAG = FreeBindActivity.class.getSimpleName();
    private ClockProgressBarOverturnView progressBar;
    private TextView                     watchNameText;
    private TextView                     userNameText;
    private TextView                     accountText;
    private TextView                     resultText1;
    private TextView                     resultText2;
    private Button                       bindButton;

    /**
     * Stays false until a 2000 result is handled, and switches the button from starting the unbind
     * to closing the page.
     */
    private boolean           bindFinished;
    private String            userName;
    private String            account;
    private VitaPhoneApplication                        app;
    private Handler                                     handler;
    private BluetoothConnection bluetoothConnection;
    private DeviceController                   deviceManager;
    private DeviceCommands deviceSettings;
    private BindStateHandler            bindManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_bind);
        initBindManager();
        initTitleBar();
        initViews();
        showBindInfo();
    }

    private void initBindManager() {
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);
        deviceManager = app.getDeviceConnection();
        bluetoothConnection = deviceManager.getBluetoothHandler();
        deviceSettings = deviceManager.getDeviceCommands();
        // The handler passed here is what brings the unbind outcome back into handleMessage on
        // this activity.
        bindManager = new BindStateHandler(this, bluetoothConnection, deviceSettings, handler);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.free_bind_device);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {

        progressBar = (ClockProgressBarOverturnView) findViewById(R.id.clock_progress_bar);

        watchNameText = (TextView) findViewById(R.id.tv_watch_name);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        accountText = (TextView) findViewById(R.id.tv_account);
        resultText1 = (TextView) findViewById(R.id.tv_result_1);
        resultText2 = (TextView) findViewById(R.id.tv_result_2);
        bindButton = (Button) findViewById(R.id.btn_ok);
        bindButton.setOnClickListener(this);
    }

    private void showBindInfo() {
        // The surname and first name are joined with no separator.
        userName = app.getUserInfo().getSurname() + app.getUserInfo().getFirstname();
        account = app.getUserInfo().getAccount();
        String deviceID = DeviceInfo.getInstance().getDeviceId();

        watchNameText.setText(getString(R.string.free_bind_watch_id, deviceID));
        userNameText.setText(getString(R.string.free_bind_user_name, userName));
        accountText.setText(getString(R.string.free_bind_account, account));

        // Resets the screen to the confirmation prompt, with the detail line hidden and the
        // progress ring cleared.
        resultText1.setText(getString(R.string.free_bind_is_ok));
        resultText2.setVisibility(View.INVISIBLE);
        progressBar.resetProgress();
    }

    //解绑结果主线程显示
    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2000:
                // With arg1 0, the unbind succeeded: the in-memory DeviceInfo and the persisted
                // DevicePrefs both lose the MAC, the ID and the name. This way neither the current
                // session nor a later start sees a bound watch.
                if (msg.arg1 == 0) {
                    DeviceInfo.getInstance().setBind(false);
                    DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_NONE);
                    DeviceInfo.getInstance().setDeviceMAC("");
                    DeviceInfo.getInstance().setDeviceId("");
                    watchNameText.setVisibility(View.INVISIBLE);
                    userNameText.setVisibility(View.INVISIBLE);
                    accountText.setVisibility(View.INVISIBLE);
                    resultText1.setText(getString(R.string.free_bind_success));
                    resultText2.setVisibility(View.INVISIBLE);
                    bindButton.setText(getString(R.string.public_comple));
                    progressBar.setReslut(true);
                    DevicePrefs.saveDeviceMac("");
                    DevicePrefs.saveDeviceId("");
                    DevicePrefs.saveDeviceName("");
                    DeviceInfo.getInstance().setConnectState(false);
                    deviceManager.disconnectDevice();
                } else {
                    // Reason 1 shows a network error toast and reason 2 also drops the Bluetooth
                    // link; any other non-zero value only shows the failure text.
                    if (msg.arg1 == 1) {
                        DialogUtils.showToast(FreeBindActivity.this, getString(R.string.net_error));
                    }else if(msg.arg1 == 2){
                        DeviceInfo.getInstance().setConnectState(false);
                        deviceManager.disconnectDevice();
                    }
                    progressBar.setReslut(false);
                    resultText1.setText(getString(R.string.free_bind_fail));
                    resultText2.setVisibility(View.INVISIBLE);
                }
                // The button is re-enabled after either outcome, so the user can close the page.
                bindButton.setAlpha(1.0f);
                bindButton.setEnabled(true);
                bindFinished = true;
                break;
            // Success is turned into a 2000 message with arg1 0, and failure 2002 forwards its own
            // arg1. Both are sent again through the handler, so the result is drawn on a later
            // pass of the message loop.
            case 2001:
                Message message = new Message();
                message.what = 2000;
                message.arg1 = 0;
                handler.sendMessage(message);
                break;
            case 2002:
                message = new Message();
                message.what = 2000;
                message.arg1 = msg.arg1;
                handler.sendMessage(message);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // While no result has arrived, a tap starts the reset; after a result, a tap only
                // finishes the activity.
                if (!bindFinished) {
                    if (bindManager != null) {
                        bindManager.scheduleBindReset();
                    }
                    progressBar.startProgress();
                    // Dimming and disabling the button while the unbind is pending stops a second
                    // tap from starting another reset.
                    bindButton.setAlpha(0.3f);
                    bindButton.setEnabled(false);
                    resultText1.setText(getString(R.string.free_bind_ing));
                    resultText2.setText(getString(R.string.free_bind_ing_context));
                    resultText2.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bind handler and stops the ring animation when the page goes away.
        if (bindManager != null) {
            bindManager.release();
        }
        if (progressBar != null) {
            progressBar.stopProgress();
        }
    }
}
