/*
 * Activates a connected device in stages driven by `handleMessage` and `onCalibrationResult`.
 * Thirty seconds after creation a delayed 1000 message asks `bindManager` for calibration values.
 * A successful type-1 result stores them and sends the user's name and pid through `activator`;
 * failures and type-0 results schedule another request in 10 s. Messages 30009 and 30014 reach
 * `handleMessage` through the same `handler` that is given to `activator`. The first continues to
 * sending the stored values, and the second records the binding in `DeviceInfo` and `DevicePrefs`;
 * a failure in either disconnects the device and shows an OK button that closes the screen.
 */
package com.draralor.vitaphone.activity.device;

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
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.CalibrationManager;
import com.draralor.vitaphone.util.DevicePrefs;

public class ActivateDeviceActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener, CalibrationManager.CalibrationCallback{
    /**
     * Bound to this activity as its callback, so every message lands in `handleMessage`; it
     * carries the 1000 retries and is also handed to `activator`.
     */
    private Handler handler;
    private Button btnOk;
    private TextView tvInfo;
    private CalibrationManager bindManager;
    private VitaPhoneApplication app;
    /**
     * Set to null in `onDestroy`; the callback and the delayed runnable both check it, so results
     * that arrive after the screen is gone are dropped.
     */
    private CalibrationSyncManager activator;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitleText(getString(R.string.activated_device));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initData() {
        handler = new Handler(this);
        app = (VitaPhoneApplication) getApplication();
        // The first calibration request goes out after 30 s; every later retry is scheduled 10 s
        // after a result.
        handler.sendEmptyMessageDelayed(1000, 30000);

        bindManager = new CalibrationManager(this);
        // Needs `app.getDeviceConnection()` to be non-null, because its Bluetooth handler and
        // command object are read here.
        activator = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
    }

    private void initViews() {
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        // Hidden until activation ends, whether it succeeds or fails; it is the only way off this
        // screen besides back.
        btnOk.setVisibility(View.GONE);

        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvInfo.setText(R.string.activating_device);
    }
    @Override
    public void onCalibrationResult(int result, int type, ChangeCaliValueBean data) {
        // `onDestroy` nulls `activator`, so a late result neither sends anything nor schedules
        // another retry.
        if (activator == null) {
            return;
        }
        if (result == 0) {
            // A type-1 result carries the values, and the `CaliValueHolder` singleton keeps them
            // for the 30009 step to send. A success with a type other than 0 or 1 schedules
            // nothing, so the flow stops there.
            if( type == 1){
                CaliValueHolder.getInstance().setCaliValue(data);
                UserInfo info = app.getUserInfo();

                // Surname and first name are joined with no separator, and the pid is sent as a
                // decimal string.
                activator.sendUserInfo(info.getSurname() + info.getFirstname(), info.getPid() + "");
            } else if( type == 0){
                handler.sendEmptyMessageDelayed(1000, 10000);
            }
        } else {
            // There is no retry limit: requests repeat every 10 s until a type-1 success arrives
            // or `onDestroy` removes pending 1000 messages.
            handler.sendEmptyMessageDelayed(1000, 10000);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case 1000:
                // Each 1000 message makes one request for the user's pid with 0. The reply returns
                // through `onCalibrationResult`, which may queue the next 1000.
                bindManager.requestCalibration(app.getUserInfo().getPid() + "", 0);
                break;

            case 30009:
                int status = message.arg1;
                if(status == 1){ // 写入用户信息 成功
                    // The stored values are sent 50 ms later on the UI thread. `activator` is
                    // checked again inside the runnable because `onDestroy` may release it during
                    // the delay.
                    btnOk.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activator != null) {
                                activator.sendCaliValues(CaliValueHolder.getInstance().getCaliValue());
                            }
                        }
                    },50);
                } else {    // 写入用户失败，断开蓝牙
                    // A failed write drops the Bluetooth link, marks `DeviceInfo` as disconnected,
                    // and reveals the OK button beside the failure text.
                    app.getDeviceConnection().disconnectDevice();
                    // 与设备断开连接
                    DeviceInfo.getInstance().setConnectState(false);

                    btnOk.setVisibility(View.VISIBLE);
                    tvInfo.setText(R.string.sorry_device_activation_failed);
                }
                break;
            case 30014:
                int result = message.arg1;
                // Any positive `arg1` counts as success; zero or a negative value takes the
                // failure branch.
                if(result > 0){
                    btnOk.setVisibility(View.VISIBLE);
                    tvInfo.setText(R.string.activated_device_success);
                    // Sets both the bind flag and the bind status, then stores the device's MAC
                    // and id and the user's account through `DevicePrefs`.
                    DeviceInfo.getInstance().setBind(true);
                    DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_SUCCESS_BIND);
                    DevicePrefs.saveDeviceMac(DeviceInfo.getInstance().getDeviceMAC());
                    DevicePrefs.saveDeviceId(DeviceInfo.getInstance().getDeviceId());
                    DevicePrefs.saveAccount(app.getUserInfo().getAccount());
                    DevicePrefs.saveBindState(4);
                } else {
                    app.getDeviceConnection().disconnectDevice();
                    // 与设备断开连接
                    DeviceInfo.getInstance().setConnectState(false);

                    btnOk.setVisibility(View.VISIBLE);
                    tvInfo.setText(R.string.sorry_device_activation_failed);
                }
                break;
        }
        // Returning false lets the Handler also run its own `handleMessage`, which does nothing
        // for a Handler built from a callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_device);

        initTitle();

        // `initData` schedules only delayed messages, so `initViews` has set `btnOk` and `tvInfo`
        // before `handleMessage` can touch them.
        initData();

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only queued 1000 messages are removed here. A pending 50 ms runnable still runs, but it
        // finds `activator` null.
        if (handler != null &&handler.hasMessages(1000)){
            handler.removeMessages(1000);
        }

        if(activator != null){
            // Released first, then nulled, so any later callback sees null and returns early.
            activator.release();
            activator = null;
        }
    }
}
