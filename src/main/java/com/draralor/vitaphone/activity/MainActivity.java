/*
 * Hosts the slide-menu home screen and runs the watch measurement flow. Picking an entry in the
 * watch menu dialog either opens a screen directly or starts a device exchange. In that exchange a
 * CalibrationSyncManager asks the watch for its work status. Its replies come back as Messages to
 * handleMessage, which pushes user info or calibration data and opens the wear screen once the
 * watch acknowledges. Entry 1 first goes through CalibrationManager, whose onCalibrationResult can
 * continue into the same work-status exchange. measureState records which entry started the flow
 * and picks each branch, and measureTask holds at most one live sync manager, released before it
 * is replaced and on destroy.
 */
package com.draralor.vitaphone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.DynamicMeasureActivity;
import com.draralor.vitaphone.activity.measure.FreeBindActivity;
import com.draralor.vitaphone.activity.measure.NibpContinueSurveyActivity;
import com.draralor.vitaphone.activity.measure.SyncWatchTimeActivity;
import com.draralor.vitaphone.activity.measure.WearActivity;
import com.draralor.vitaphone.activity.setting.AboutWatchActivity;
import com.draralor.vitaphone.activity.user.LoginActivity;
import com.draralor.vitaphone.base.BaseSlideMenuActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DeviceWorkInfo;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.dialog.MenuDialog;
import com.draralor.vitaphone.dialog.TwoButtonDialog;
import com.draralor.vitaphone.fragment.MyHomeFragment;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.CalibrationManager;
import com.draralor.vitaphone.measure.SyncController;
import com.draralor.vitaphone.measure.UpdateChecker;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.receiver.OtgReceiver;
import com.draralor.vitaphone.receiver.UploadReportReceiver;
import com.draralor.vitaphone.util.CurrentData;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ErrorMessages2;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.support.Logger;

public class MainActivity extends BaseSlideMenuActivity implements Handler.Callback, View.OnClickListener, MenuDialog.OnMenuItemClickListener, MyHomeFragment.HomeCallback, UpdateChecker.UpdateListener, CalibrationManager.CalibrationCallback, PermissionUtil.PermissionCallback {
    public static final String TAG2 = MainActivity.class.getSimpleName();
    private VitaPhoneApplication app;
    private ViewGroup titleBarContainer;
    private View leftButton;
    private TextView titleView;
    private View rightButton;
    private MenuDialog slideMenu2;
    /**
     * Set from outside through setActivityResultCallback. It fires when the watch button is tapped
     * without a bound and connected device, and when request 1333 returns result 120. It stays
     * null until set, and then both paths do nothing.
     */
    private ActivityResultCallback activityResultCallback = null;
    private OtgReceiver mediaReceiver;
    private UploadReportReceiver uploadReceiver;
    /**
     * Built with this activity as its Callback, so every Message a CalibrationSyncManager posts to
     * it lands in handleMessage on the thread that created it.
     */
    private Handler handler;
    /**
     * The single live device exchange. Every replace and finish path calls release() and nulls it
     * first, so no earlier manager is left unreleased.
     */
    private CalibrationSyncManager measureTask;
    /**
     * Records which menu entry started the current flow: onMenuItemClick sets 0, 1, 2 or 4, and a
     * successful 30012 reply sets -1. handleMessage and onCalibrationResult branch on it: 2, 3 and
     * 4 choose sendCalibration over sendUserInfo, and 5 takes the continuous-survey path.
     */
    private int measureState;
    /**
     * Serves menu entry 1 and the follow-up for measureState 5; its results return through
     * onCalibrationResult.
     */
    private CalibrationManager userSyncer;
    /**
     * Restored from the saved bundle in onCreate and written back in onSaveInstanceState under key
     * userinfo_save, so a recreated activity can refill the application's user.
     */
    private UserInfo userInfo;
    private boolean isFirstLaunch = false;
    private UpdateChecker deviceManager;
    private TwoButtonDialog updateDialog;
    private TextView updateInfoView;
    private boolean updateAvailable;
    private SyncController sdCardListener;

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Shows a notice that cannot be cancelled, saying the account is in use elsewhere. On OK with
     * an unread count of zero, it disconnects the watch, clears device and current data, finishes,
     * opens LoginActivity in a cleared task, then wipes the user and the saved password. Otherwise
     * it only offers to exit the app.
     */
    private void showAccountConflictDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.account_abnormal));
        builder.setMessage(getString(R.string.account_different_login));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // The full logout runs only when the application reports no unread items; any other
            // count leads to the exit suggestion instead.
            if (app.getImUnreadCount() == 0) {
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
                DeviceInfo.getInstance().cleanDeviceInfo(DeviceInfo.getInstance());
                CurrentData.getInstance().clear();
                dialog.dismiss();
                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return
                // to this logged-out screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MainActivity.this.startActivity(intent);
                app.getUserInfo().cleanUserInfo();
                UserUtils.savePassword(null);
            } else {
                DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.warm_suggest), "建议退出app", true,
                        view -> app.exitApp());
            }
        });
        // Without cancel, back cannot dismiss the notice; the user must go through the OK handler.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Besides registering the media and upload receivers, this creates the message handler, starts
     * the version check and timer service, and builds the calibration manager. It must run before
     * any menu action, since those use handler and userSyncer.
     */
    private void registerReceivers() {
        handler = new Handler(this);
        deviceManager = UpdateChecker.getInstance(this);
        deviceManager.setListener(this);
        // onUpdateChecked fills updateInfoView and shows updateDialog, so initViews runs before
        // this in onCreate.
        deviceManager.fetchLatestVersion();
        app.startTimerService();
        userSyncer = new CalibrationManager();
        userSyncer.setCallback(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // Media broadcasts carry a file: URI; a filter without a data scheme would not match them.
        filter.addDataScheme("file");
        mediaReceiver = new OtgReceiver();
        sdCardListener = new SyncController(this);
        // The SyncController receives the media mount and removal events caught by the receiver.
        mediaReceiver.setListener(sdCardListener);
        registerReceiver(mediaReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        // Custom action string, matched exactly when an uploadReport broadcast is sent.
        filter1.addAction("uploadReport");
        uploadReceiver = new UploadReportReceiver();
        registerReceiver(uploadReceiver, filter1);
    }

    /**
     * Looks up views from the layouts added by addContent, so it must follow those calls in
     * onCreate. It also prepares the update dialog that onUpdateChecked fills later.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        titleBarContainer = (ViewGroup) findViewById(R.id.ll_title_bar_container);
        leftButton = findViewById(R.id.btn_left);
        leftButton.setBackgroundResource(R.drawable.ic_main_meun);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.ic_watch_setting);
        rightButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        setTitleText(getString(R.string.app_name));
        updateDialog = new TwoButtonDialog(this);
        updateDialog.setContentView(R.layout.dialog_update_app_version);
        updateDialog.setLeftText(R.string.app_update_update_later);
        updateDialog.setRightText(R.string.app_update_update_now);
        // Update now first asks for permission with code 208; the download itself starts in
        // onGranted.
        updateDialog.setRightListener(() -> PermissionUtil.requestPermission(MainActivity.this, 208, MainActivity.this));
        updateInfoView = (TextView) updateDialog.findViewById(R.id.tv_update_info);
    }

    /**
     * Handles the reply to CalibrationManager.requestCalibration, releasing any prior measureTask
     * first. A zero result with flag 1 stores the calibration value. It then either opens the
     * continuous survey (measureState 5) or starts a new work-status exchange that continues in
     * handleMessage under code 30008. Flags 0, 2, 3, 4 and any other value only close the loading
     * dialog and show a toast. A non-zero result shows the matching text from ErrorMessages2.
     */
    @Override
    public void onCalibrationResult(int calibrationResult, int optionResultFlag, ChangeCaliValueBean changeCaliValueBean) {
        if (measureTask != null) {
            measureTask.release();
            measureTask = null;
        }
        if (calibrationResult == 0) {
            if (optionResultFlag == 1) {
                CaliValueHolder.getInstance().setCaliValue(changeCaliValueBean);
                if (measureState == 5) {
                    DialogUtils.dismissLoadingDialog();
                    startActivity(new Intent(MainActivity.this, NibpContinueSurveyActivity.class));
                } else {
                    Logger.info(TAG2, "获取工作状态");
                    // The loading dialog is left open here because the exchange goes on in
                    // handleMessage, which closes it.
                    measureTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                    measureTask.requestWorkStatus();
                }
            } else if (optionResultFlag == 0) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, this.getString(R.string.in_parameter_calculation));
            } else if (optionResultFlag == 2) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, this.getString(R.string.please_go_to_calibrate_first));
            } else if (optionResultFlag == 3) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, this.getString(R.string.please_recalibrate));
            } else if (optionResultFlag == 4) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, this.getString(R.string.please_recalibrate));
            } else {
                // Flags outside 0 to 4 get the same recalibrate toast as flags 3 and 4.
                DialogUtils.showToast(this, this.getString(R.string.please_recalibrate));
                DialogUtils.dismissLoadingDialog();
            }
        } else {
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(this, ErrorMessages2.getErrorMessage(calibrationResult, ""));
        }
    }

    public void setActivityResultCallback(ActivityResultCallback activityResultCallback) {
        this.activityResultCallback = activityResultCallback;
    }

    @Override
    public void onUpdateChecked(boolean hasUpdate, UpdateInfo updateInfo) {
        updateAvailable = hasUpdate;
        if (hasUpdate) {
            // Builds the version name, a fixed label, a line break and the change log; the dialog
            // appears only when an update exists.
            String message = updateInfo.getVerName() + " " + getString(R.string.apk_update_info) + "\n" + updateInfo.getLog();
            updateInfoView.setText(message);
            updateDialog.show();
        }
    }

    /**
     * i is the index into getMenuItems. Entries 0, 3 and 4 each set a calibration index and
     * measureState, replace measureTask and ask the watch for its work status. Entry 1 asks
     * CalibrationManager for the user's calibration by pid. Entries 2, 5, 6 and 7 only open a
     * screen. Each device-bound entry shows a loading dialog that a later handler dismisses.
     */
    @Override
    public void onMenuItemClick(int i) {
        switch (i) {
            case 6:
                startActivity(new Intent(this, SyncWatchTimeActivity.class));
                break;
            case 0:
                // Calibration index and state pair differently per entry: 3 and 0 here, 4 and 2
                // for entry 3, 6 and 4 for entry 4.
                CaliValueHolder.getInstance().setCaliIndex(3);
                measureState = 0;
                if (measureTask != null) {
                    measureTask.release();
                    measureTask = null;
                }
                measureTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                measureTask.requestWorkStatus();
                DialogUtils.showLoadingDialog(MainActivity.this, getString(R.string.public_wait));
                break;
            case 1:
                CaliValueHolder.getInstance().setCaliIndex(1);
                measureState = 1;
                UserInfo info = app.getUserInfo();
                // measureState 1 later makes onCalibrationResult request work status, and makes
                // handleMessage push user info rather than calibration data.
                userSyncer.requestCalibration("" + info.getPid(), 0);
                DialogUtils.showLoadingDialog(MainActivity.this, getString(R.string.public_wait));
                break;
            case 2:
                startActivity(new Intent(this, DynamicMeasureActivity.class));
                break;
            case 3:
                CaliValueHolder.getInstance().setCaliIndex(4);
                measureState = 2;
                if (measureTask != null) {
                    measureTask.release();
                    measureTask = null;
                }
                measureTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                measureTask.requestWorkStatus();
                DialogUtils.showLoadingDialog(MainActivity.this, getString(R.string.public_wait));
                break;
            case 4:
                CaliValueHolder.getInstance().setCaliIndex(6);
                measureState = 4;
                if (measureTask != null) {
                    measureTask.release();
                    measureTask = null;
                }
                measureTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                measureTask.requestWorkStatus();
                DialogUtils.showLoadingDialog(MainActivity.this, getString(R.string.public_wait));
                break;
            case 5:
                startActivity(new Intent(MainActivity.this, FreeBindActivity.class));
                break;
            case 7:
                startActivity(new Intent(MainActivity.this, AboutWatchActivity.class));
                break;
        }
    }

    /**
     * Only code 208, requested from the update dialog and from onActivityResult, starts the APK
     * download.
     */
    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 208:
                deviceManager.downloadApk();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    /**
     * Array order must match the case numbers in onMenuItemClick.
     */
    protected String[] getMenuItems() {
        return new String[]{this.getString(R.string.my_watch_calibrate_nibp),
                this.getString(R.string.my_watch_single_nibp),
                this.getString(R.string.my_watch_dynamic_nibp),
                this.getString(R.string.my_hrv_measure),
                this.getString(R.string.my_breathing_training),
                this.getString(R.string.free_bind_device),
                this.getString(R.string.adjust_time),
                this.getString(R.string.my_watch_about_watch)};
    }

    /**
     * Called by MyHomeFragment; it only closes the slide menu, and only when the menu is open.
     */
    @Override
    public void onMyVitaClicked() {
        if (slideMenu.isShowing()) {
            slideMenu.dismissMenu(true);
        }
    }


    /**
     * When request 100 returns, permission 208 is asked for again whatever the result, so the
     * update download can go on through onGranted. Request 1333 notifies activityResultCallback
     * only when the result code is exactly 120.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            PermissionUtil.requestPermission(MainActivity.this, 208, this);
        }
        if (1333 == requestCode) {
            if (resultCode == 120) {
                if (activityResultCallback != null) {
                    activityResultCallback.onActivityAction();

                }
            }
        }
    }

    /**
     * Receives CalibrationSyncManager replies through handler and tests arg1 as the outcome. For
     * 30004, 30009 and 30012 only 1 counts as success; for 30008 any positive value does. Each
     * failure path releases measureTask, closes the loading dialog, disconnects the watch and
     * marks DeviceInfo as disconnected.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 30004:
                if (msg.arg1 == 1) {
                    Logger.info(TAG2, "血压标定成功");
                    // On success the same manager sends a time plan with argument 0 and stays live
                    // for its next reply.
                    measureTask.sendTimePlan(0);
                } else {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }

                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;
            case 30008:
                if (msg.arg1 > 0) {
                    DeviceWorkInfo workInfo = (DeviceWorkInfo) msg.obj;
                    if (workInfo != null) {
                        int state = workInfo.getState();
                        // A non-zero state means the watch is busy. It is accepted only when both
                        // this flow and the watch are in state 5 and the watch's continuous
                        // measurement id equals the user's pid, e.g. id "1024" with pid 1024.
                        if (state != 0) {
                            if (measureState == 5 && state == 5) {
                                if (TextUtils.equals(workInfo.getContinuousMeaId(), app.getUserInfo().getPid() + "")) {
                                    DialogUtils.dismissLoadingDialog();
                                    CaliValueHolder.getInstance().setCaliIndex(8);
                                    this.startActivity(new Intent(this, NibpContinueSurveyActivity.class));
                                } else {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(this, this.getString(R.string.device_by_conutine_measure_for_other));
                                }
                            } else {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(this, this.getString(R.string.device_is_busy));
                            }
                        } else {
                            Logger.info(TAG2, "工作状态：" + state);
                            Logger.info(TAG2, "开始推送用户信息");
                            UserInfo info = app.getUserInfo();
                            // States 2, 3 and 4 send calibration data with the fixed arguments 4,
                            // false, 0, 0, 0. Every other state, including 0, 1 and 5, sends the
                            // full name (surname then first name) and the pid.
                            if (measureState != 2 && measureState != 3 && measureState != 4) {
                                measureTask.sendUserInfo(info.getSurname() + info.getFirstname(), "" + info.getPid());
                            } else {
                                measureTask.sendCalibration("" + info.getPid(), info.getSurname() + info.getFirstname(), 4, false, 0, 0, 0);
                            }
                        }
                    }
                } else {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }

                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;
            case 30009:
                Logger.info(TAG2, "同步用户信息------------------：" + msg.arg1);
                if (msg.arg1 == 1) {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }

                    // Once user info is accepted, state 5 goes on to request calibration, ending
                    // in onCalibrationResult; other states go straight to the wear screen.
                    if (measureState == 5) {
                        userSyncer.requestCalibration("" + app.getUserInfo().getPid(), 0);
                    } else {
                        DialogUtils.dismissLoadingDialog();
                        startActivity(new Intent(MainActivity.this, WearActivity.class));
                    }
                } else {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }

                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;
            case 30012:
                if (msg.arg1 == 1) {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    startActivity(new Intent(MainActivity.this, WearActivity.class));
                    // -1 matches none of the states 2 to 5 that the branches above test for.
                    measureState = -1;
                } else {
                    if (measureTask != null) {
                        measureTask.release();
                        measureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * The left button toggles the slide menu. The right button opens the watch menu only when the
     * device is both bound and connected; otherwise it defers to activityResultCallback, if set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                slideMenu.toggleMenu(false, true);
                break;
            case R.id.btn_right:
                if (DeviceInfo.getInstance().getBindState() == DeviceInfo.BIND_STATUS_SUCCESS_BIND) {
                    if (DeviceInfo.getInstance().isConnectState()) {
                        slideMenu2.show();
                    } else {
                        if (activityResultCallback != null) {
                            activityResultCallback.onActivityAction();
                        }
                    }
                } else {
                    if (activityResultCallback != null) {
                        activityResultCallback.onActivityAction();
                    }
                }
                break;
        }
    }


    /**
     * A saved bundle replaces the application's user before any view work. Order matters:
     * addContent must come before initViews, which finds views in those layouts, and initViews
     * must come before registerReceivers, whose update check fills the dialog view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG2, "重新加载用户信息：1");
        app = (VitaPhoneApplication) getApplication();
        Logger.info(TAG2, "重新加载用户信息：2");
        // When a bundle exists this value is overwritten, and it becomes null if the saved entry
        // was null.
        userInfo = app.getUserInfo();
        if (savedInstanceState != null) {
            userInfo = (UserInfo) savedInstanceState.getSerializable("userinfo_save");
            Logger.info(TAG2, "重新加载用户信息：3");
            if (userInfo != null) {
                app.setUserInfo(userInfo);
                Logger.info(TAG2, "重新加载用户信息：" + userInfo.toString());
            }
        } else {
            Logger.info(TAG2, "第一次启动onCreate");
        }
        boolean accountConflict = getIntent().getBooleanExtra("account_conflict", false);
        if (accountConflict && !isFinishing()) {
            showAccountConflictDialog();
        }
        // Both shadows are 6 dp, converted to pixels for the current screen density.
        slideMenu.setPrimaryShadowWidth(DensityUtils.dipToPx(MainActivity.this, 6));
        slideMenu.setSecondaryShadowWidth(DensityUtils.dipToPx(MainActivity.this, 6));
        addContent(R.layout.activity_main_content);
        addContent(R.layout.slide_left_view);
        initViews();
        registerReceivers();
        // The dialog lists getMenuItems in order, so the position tapped is the case number that
        // onMenuItemClick receives.
        slideMenu2 = new MenuDialog(this);
        slideMenu2.setItems(this.getMenuItems());
        slideMenu2.setOnItemClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Detaches this activity from the shared UpdateChecker, releases the live exchange, then
     * unregisters both receivers added in registerReceivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceManager.setListener(null);
        if (measureTask != null) {
            measureTask.release();
            measureTask = null;
        }
        unregisterReceiver(mediaReceiver);
        unregisterReceiver(uploadReceiver);
    }


    /**
     * Back never leaves directly: it closes an open slide menu or shows the exit dialog, and
     * reports the key as handled. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slideMenu.isShowing()) {
                slideMenu.dismissMenu(true);
            } else {
                DialogUtils.showExitDialog(MainActivity.this);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The key is written even when userInfo is null, so onCreate then reads back null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userInfo != null) {
            Logger.info(TAG2, "保存用户信息：" + userInfo.toString());
        }
        outState.putSerializable("userinfo_save", userInfo);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Implemented by whoever registers through setActivityResultCallback; onClick and
     * onActivityResult fire its single no-argument method.
     */
    public interface ActivityResultCallback {
        void onActivityAction();
    }
}
