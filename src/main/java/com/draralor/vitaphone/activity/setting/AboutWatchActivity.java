/*
 * Shows the watch's software, parameter and hardware versions. On create it builds a
 * SyncNibpTimePlanManager from the application's device connection and a Handler bound to this
 * activity, then calls sendSetTimePlan. The result comes back as message 60000, where
 * handleMessage fills the three text views from a WatchVersionBean.
 */
package com.draralor.vitaphone.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.WatchVersionBean;
import com.draralor.vitaphone.calibration.SyncNibpTimePlanManager;

public class AboutWatchActivity extends BaseTitleActivity implements Handler.Callback {
    private static final String TAG = AboutWatchActivity.class.getSimpleName();

    /**
     * 软件版本
     */
    private TextView watchSoftText;

    /**
     * 硬件版本
     */
    private TextView watchHardwareText;

    /**
     * 参数版本
     */
    private TextView parameterSoftText;

    /**
     * 设备版本
     */
    private WatchVersionBean watchVersion;

    /**
     * app
     */
    private VitaPhoneApplication app;

    /**
     * 版本获取
     */
    private SyncNibpTimePlanManager versionFetcher;

    /**
     * 刷新头部
     */
    private void initTitle() {
        setTitle(R.string.my_watch_about_watch);
        setTitleColor(R.color.three_level_title_color);
        setTitleBarColor(getResources().getColor(R.color.health_plan_bg));
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        bindLeftButton();
    }

    /***
     * 初始化手表版本
     */
    private void initVersionFetcher() {
        app = (VitaPhoneApplication) getApplication();
        Handler handler = new Handler(this);
        // The manager gets the Bluetooth handler and command set from the application's device
        // connection, plus a Handler whose callback is this activity.
        versionFetcher = new SyncNibpTimePlanManager(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
        versionFetcher.sendSetTimePlan();
    }

    private void initViews() {
        watchSoftText = (TextView) findViewById(R.id.tv_watch_software_version);
        parameterSoftText = (TextView) findViewById(R.id.tv_parameter_software_version);
        watchHardwareText = (TextView) findViewById(R.id.tv_watch_hardware_version);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 60000:
            // A positive arg1 means obj carries a WatchVersionBean; otherwise only the software
            // field shows the failure text and the other two are left as they are.
            if (msg.arg1 > 0) {
                watchVersion = (WatchVersionBean) msg.obj;
                String watchSoft = watchVersion.getWatchSoft();
                String parameterSoft = watchVersion.getParameterSoft();
                String watchHardware = watchVersion.getWatchHardware();

                watchSoftText.setText(watchSoft);
                parameterSoftText.setText(parameterSoft);
                watchHardwareText.setText(watchHardware);
            } else {
                watchSoftText.setText(R.string.get_version_fail);
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_vita_watch);
        initTitle();
        // The fetch starts before initViews; if the reply arrives as a queued handler message, it
        // is handled after onCreate returns, when the text views have been found.
        initVersionFetcher();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
