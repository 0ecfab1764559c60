/*
 * Main settings screen: a list of rows that open sub-screens, plus app update and logout handling.
 * onCreate gets the UpdateChecker and builds the update dialog. refreshVersionInfo then reads the
 * checker's UpdateInfo and posts message 10000 to the handler. The handler switches between the
 * current-version text and the new-version text, and enables the update row only when an update
 * exists. onClick routes each row by view id, and onDestroy clears the checker's listener.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.FreeBindActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.measure.UpdateChecker;
import com.draralor.vitaphone.util.CurrentData;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.util.AppVersionUtil;

public class SettingActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {
    private static final String TAG = SettingActivity.class.getSimpleName();

    private TextView oldVersionText;
    private TextView newVersionText;
    private TextView updateInfoText;

    private View versionUpdateLayout;
    private View passwordUpdateLayout;
    private View aboutUsLayout;
    private View helpLayout;
    private View logoutLayout;
    private View appRecommendLayout;
    private View freeDeviceLayout;
    private View adventLayout;
    private View measureSettingLayout;

    private VitaPhoneApplication app;
    private Handler handler;
    private UpdateChecker updateManager;
    private TwoButtonDialog updateDialog;
    /**
     * Snapshot taken in refreshVersionInfo. handleMessage reads its version name and log when arg1
     * is 1, so it is always assigned before that message is posted.
     */
    private UpdateInfo updateInfo;

    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);

        // The update row and the dialog button read the download state from this checker on each
        // tap, not from the updateInfo snapshot.
        updateManager = UpdateChecker.getInstance(this);

    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitleText(getString(R.string.public_setting));
        // Callers that pass isLeftMyHome as true get the menu icon on the left button. Without the
        // extra, the left button is left unchanged.
        if (getIntent().getBooleanExtra("isLeftMyHome", false)) {
            setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
        }
    }

    private void initViews() {
        measureSettingLayout = findViewById(R.id.ll_measure_setting);
        measureSettingLayout.setOnClickListener(this);
        versionUpdateLayout = findViewById(R.id.ll_app_version_update);
        passwordUpdateLayout = findViewById(R.id.ll_password_update);
        aboutUsLayout = findViewById(R.id.ll_about_us);
        helpLayout = findViewById(R.id.ll_help);
        logoutLayout = findViewById(R.id.ll_login_out);
        freeDeviceLayout = findViewById(R.id.ll_free_device);
        adventLayout = findViewById(R.id.ll_advent);
        versionUpdateLayout.setOnClickListener(this);
        passwordUpdateLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        freeDeviceLayout.setOnClickListener(this);
        adventLayout.setOnClickListener(this);
        // The update row starts disabled, and only handleMessage enables it when an update is
        // reported, so taps on it before then do nothing.
        versionUpdateLayout.setEnabled(false);
        appRecommendLayout = findViewById(R.id.ll_app_recommend);
        appRecommendLayout.setOnClickListener(this);
        oldVersionText = (TextView) findViewById(R.id.tv_app_old_version);
        newVersionText = (TextView) findViewById(R.id.tv_app_new_version);

        updateDialog = new TwoButtonDialog(this);
        updateDialog.setContentView(R.layout.dialog_update_app_version);
        updateDialog.setLeftText(R.string.app_update_update_later);
        updateDialog.setRightText(R.string.app_update_update_now);
        updateDialog.setRightListener(new TwoButtonDialog.OnRightClickListener() {

            @Override
            public void onRightClick() {
                // 2: download in progress
                updateManager.getUpdateInfo().setUpdateState(UpdateInfo.UPDATE_STATE_DOWNLOAD_ING);
                // The state is set to downloading before downloadApk is called, so a tap on the
                // update row during the download shows the wait toast instead of reopening the
                // dialog.
                updateManager.downloadApk();
            }
        });
        // The update text sits in the dialog's own layout, so it is looked up on updateDialog
        // after the dialog's content view is set.
        updateInfoText = (TextView) updateDialog.findViewById(R.id.tv_update_info);
    }

    /**
     * Sets the installed-version text right away. It then posts message 10000 with arg1 0 when
     * UpdateInfo reports nothing new, and arg1 1 for any other state, including a download already
     * in progress.
     */
    private void refreshVersionInfo() {
        String version = AppVersionUtil.getVersionName(this);
        oldVersionText.setText(getString(R.string.setting_app_new_version) + "  " + version);
        this.updateInfo = updateManager.getUpdateInfo();
        if (this.updateInfo.getUpdateState() == UpdateInfo.UPDATE_STATE_NOT_NEW) {
            handler.obtainMessage(10000, 0, 0).sendToTarget();
        } else {

            handler.obtainMessage(10000, 1, 0).sendToTarget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initTitleBar();
        setContentView(R.layout.activity_setting);
        initViews();
        refreshVersionInfo();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10000:

                // arg1 0 shows the installed version and disables the update row. arg1 1 shows the
                // new-version text, enables the row and fills the dialog with the version name,
                // the update label and, on the next line, the change log.
                if (msg.arg1 == 0) {
                    newVersionText.setVisibility(View.GONE);
                    oldVersionText.setVisibility(View.VISIBLE);
                    String version = AppVersionUtil.getVersionName(this);
                    oldVersionText.setText(getString(R.string.setting_app_new_version) + "  " + version);
                    versionUpdateLayout.setEnabled(false);
                } else {
                    oldVersionText.setVisibility(View.GONE);
                    newVersionText.setVisibility(View.VISIBLE);
                    versionUpdateLayout.setEnabled(true);
                    String versionInfo = updateInfo.getVerName() + " " + getString(R.string.apk_update_info)
                            + "\n" + updateInfo.getLog();
                    updateInfoText.setText(versionInfo);
                }

                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_password_update:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;

            case R.id.ll_advent:
                startActivity(new Intent(this, AdventActivity.class));
                break;

            case R.id.ll_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;

            case R.id.ll_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.ll_app_recommend:
                startActivity(new Intent(this, AppRecommendActivity.class));
                break;

            case R.id.ll_free_device:
                // Unbinding is offered only when a device MAC is stored. An empty or null MAC
                // shows a toast instead.
                if (TextUtils.isEmpty(DevicePrefs.getDeviceMac())) {
                    DialogUtils.showToast(this, getString(R.string.not_bind_device_not_free));
                } else {
                    startActivity(new Intent(this, FreeBindActivity.class));
                }
                break;

            case R.id.ll_measure_setting:
                startActivity(new Intent(this, MeasureSelectShowActivity.class));
                break;
            case R.id.ll_app_version_update:
                if (updateManager.getUpdateInfo().getUpdateState() == UpdateInfo.UPDATE_STATE_DOWNLOAD_ING) {
                    DialogUtils.showToast(this, getString(R.string.download_new_softwore_please_wait));
                } else {
                    updateDialog.show();
                }
                break;

            case R.id.ll_login_out:
                // With no unread messages the user is logged out in place: the device is
                // disconnected, DeviceInfo and CurrentData are cleared, the login screen is
                // opened, the user info is cleaned and the saved password is set to null.
                // Otherwise a confirm dialog is shown, and confirming it exits the whole app
                // rather than logging out.
                if (app.getImUnreadCount() == 0) {
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                    DeviceInfo.getInstance().cleanDeviceInfo(DeviceInfo.getInstance());
                    CurrentData.getInstance().clear();
                    startActivity(new Intent(this, LoginActivity.class));
                    app.getUserInfo().cleanUserInfo();
                    UserUtils.savePassword(null);
                } else {
                    DialogUtils.showConfirmDialog(this, getString(R.string.warm_suggest), getString(R.string.advice_log_out), true, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            app.exitApp();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the checker's listener to null when the screen is destroyed. The null check covers
        // a destroy that happens before initData assigned the field.
        if (updateManager != null) {
            updateManager.setListener((UpdateChecker.UpdateListener) null);
        }
    }
}
