/*
 * Watch home screen that shows the bound user's name and a running clock, and lets the user sync
 * the watch time, unbind or start an experience measurement. Touching those buttons first checks
 * bind and Bluetooth state. onCreate wires the application's DeviceController and its
 * BluetoothConnection (this activity listens for its callbacks), builds the time-sync dialog and
 * the two top popups, then binds views. State checks run through one Handler: 10000 and 10001 show
 * or hide the not-bound and not-connected popups, and 10002 starts a CalibrationSyncManager.
 * Messages 30004 to 30006 handle results arriving on that same handler, which is also passed to
 * the manager.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.device.DeviceController;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.ClockLoadingDialog;
import com.draralor.vitaphone.dialog.RotatePopupWindow;
import com.draralor.vitaphone.measure.MeasureSession;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.TickTimer;
import com.draralor.vitaphone.views.ClockView;
import com.bravitec.app.support.Logger;

/**
 * 我的手表
 */
public class MyWatchActivity extends BaseTitleActivity
        implements Handler.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        ClockLoadingDialog.OnVisibilityChangeListener,
        BluetoothConnection.BluetoothCallback,
        TickTimer.TickListener {
    private static final String TAG = MyWatchActivity.class.getSimpleName();
    private VitaPhoneApplication app; // app
    private Handler handler; // handler
    private DeviceInfo deviceInfo; // 设备信息
    private BluetoothConnection bluetoothManager;
    private DeviceController deviceManager;
    /**
     * Null until the first sync tap. A new one is created on each sync tap; the previous one is
     * released before replacement, on a connected state and in onDestroy.
     */
    private CalibrationSyncManager measureController;
    private String account;
    // 底部view
    private ClockView clockView;
    private TextView nameView, paceNumberView, paceDistanceView, paceKcalView, hourView, dateView;
    private RotatePopupWindow notFindWatchDialog, notConnectDialog;
    /**
     * Its content layout holds hourView, dateView, both result lines and the complete button. This
     * activity receives clock ticks for it while it is visible.
     */
    private ClockLoadingDialog syncTimeDialog;
    private Button syncTimeButton, freeDeviceButton, experienceButton, measureButton, sportButton;
    private Button completeButton;
    private TextView syncResultView1, syncResultView2;

    /**
     * 数据初始化
     */

    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        // Requires a logged-in UserInfo; a null one throws here before any listener is registered.
        account = app.getUserInfo().getAccount();
        deviceInfo = DeviceInfo.getInstance();
        // Built on the creating thread, so every delayed check reaches handleMessage on the UI
        // thread.
        handler = new Handler(this);

        deviceManager = app.getDeviceConnection();
        bluetoothManager = deviceManager.getBluetoothHandler();
        // Registers this activity for Bluetooth callbacks through onMessage; onDestroy removes it.
        bluetoothManager.addListener(this);
        syncTimeDialog = new ClockLoadingDialog(this);

        syncTimeDialog.setContentView(R.layout.dialog_sync_bluetooth_time);
        syncTimeDialog.showCancelButton();
        // Visibility changes start and stop the clock ticks that update the dialog's time text.
        syncTimeDialog.setVisibilityListener(this);
    }

    /**
     * 初始化按钮 添加按钮
     */
    private void initAddButton() {
        setRightButtonBackgroundResource(R.drawable.ic_add_device);
    }

    /**
     * 初始化按钮 头部
     */
    @SuppressLint("ResourceAsColor")
	private void initTitle() {
        setTitleText(getResources().getString(R.string.my_watch));
    }

    /**
     * 初始化底部视图
     */
    @SuppressLint("NewApi")
    private void initViews() {
        clockView = (ClockView) findViewById(R.id.clock_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        paceNumberView = (TextView) findViewById(R.id.tv_pace_number);
        paceDistanceView = (TextView) findViewById(R.id.tv_pace_distance);
        paceKcalView = (TextView) findViewById(R.id.tv_pace_kcal);
        syncTimeButton = (Button) findViewById(R.id.btn_sync_time);
        freeDeviceButton = (Button) findViewById(R.id.btn_free_device);
        experienceButton = (Button) findViewById(R.id.btn_experience);
        measureButton = (Button) findViewById(R.id.btn_measure);
        sportButton = (Button) findViewById(R.id.btn_sport);
        syncTimeButton.setOnTouchListener(this);
        freeDeviceButton.setOnTouchListener(this);
        experienceButton.setOnTouchListener(this);
        measureButton.setOnTouchListener(this);
        sportButton.setOnTouchListener(this);
        // These views live in the dialog's layout, so initData must build syncTimeDialog before
        // this runs; onCreate keeps that order.
        hourView = (TextView) syncTimeDialog.getContentLayout().findViewById(R.id.tv_hour_time);
        dateView = (TextView) syncTimeDialog.getContentLayout().findViewById(R.id.tv_date_time);
        syncResultView1 = (TextView) syncTimeDialog.getContentLayout().findViewById(R.id.tv_sync_result_1);
        syncResultView2 = (TextView) syncTimeDialog.getContentLayout().findViewById(R.id.tv_sync_result_2);
        completeButton = (Button) syncTimeDialog.getContentLayout().findViewById(R.id.btn_comple);
        completeButton.setOnClickListener(this);
        // The dialog starts in its in-progress look: the first line says syncing, the second is
        // hidden, and the complete button stays dimmed and disabled until a successful 30005
        // result.
        syncResultView1.setText(getString(R.string.sync_time_ing));
        syncResultView2.setVisibility(View.INVISIBLE);
        completeButton.setAlpha(.3f);
        completeButton.setEnabled(false);
    }

    /**
     * 初始化弹窗
     */
    private void initDialogs() {
        notFindWatchDialog = new RotatePopupWindow(this);
        notFindWatchDialog.setTextResource(R.string.my_watch_not_find_watch);
        notFindWatchDialog.setClickListener(new RotatePopupWindow.OnIconClickListener() {
            @Override
            public void onIconClick(View view) {
                // 0 opens QR scanning, 1 opens adding a binding and 7 opens unbinding; any other
                // value does nothing.
                int bindState = DeviceInfo.getInstance().getBindState();
                if (bindState == DeviceInfo.BIND_STATUS_NONE) {
                    // 扫描二维码
                    Intent nibpPenetrationIntent = new Intent(MyWatchActivity.this, ScanQRCodeTipActivity.class);
                    startActivity(nibpPenetrationIntent);
                } else if (bindState == DeviceInfo.BIND_STATUS_INIT_BIND) {
                    Intent intent = new Intent(MyWatchActivity.this, AddBindActivity.class);
                    startActivity(intent);
                } else if (bindState == DeviceInfo.BIND_STATUS_INIT_FREE) {
                    Intent freeIntent = new Intent(MyWatchActivity.this, FreeBindActivity.class);
                    startActivity(freeIntent);

                }

            }
        });

        notConnectDialog = new RotatePopupWindow(this);
        notConnectDialog.setTextResource(R.string.my_watch_not_connect_bluetooth);
        notConnectDialog.setClickListener(new RotatePopupWindow.OnIconClickListener() {
            @Override
            public void onIconClick(View view) {
                DialogUtils.openBluetooth(MyWatchActivity.this);
            }
        });
    }

    /**
     * 刷新名字
     */
    private void refreshName() {
        // The surname comes before the first name with no separator. An unbound device shows "..."
        // instead.
        String username = app.getUserInfo().getSurname() + app.getUserInfo().getFirstname();
        if (deviceInfo.isBind()) { // 已经有绑定
            nameView.setText(username);
        } else {
            nameView.setText("...");
        }
    }

    /**
     * 绑定或连接
     */
    private boolean checkConnection() {
        // Returns true only when the action may proceed. For an unbound or a disconnected device,
        // it dismisses the matching popup and posts 10000 or 10001 after 300 ms. handleMessage
        // then reshows that popup with current text and position. The bind state is checked before
        // the connection state.
        if (!deviceInfo.isBind()) { // 是否绑定
            if (notFindWatchDialog != null) {
                if (notFindWatchDialog.isShowing()) {
                    notFindWatchDialog.dismiss();
                }
                handler.sendEmptyMessageDelayed(10000, 300);
                return false;
            }
        } else if (!deviceInfo.isConnectState()) { // 是否连接
            if (notConnectDialog.isShowing()) {
                notConnectDialog.dismiss();
            }
            handler.sendEmptyMessageDelayed(10001, 300);
            return false;
        }
        return true;
    }


    @Override
    public void onTick3(long displayTime) {
        // Each tick writes the current wall-clock time, not displayTime, into the hour line and
        // into a date line that ends with the weekday.
        long ts = System.currentTimeMillis();
        String strHourTime = DateUtil.formatDateTime(ts, "HH:mm");
        String strDateTime = DateUtil.formatDateTime(ts, "yyyy年MM月dd日  E");
        hourView.setText(strHourTime);
        dateView.setText(strDateTime);
    }

    /**
     * 连接状态
     *
     * @param isConnected
     */
    private void handleConnectState(boolean isConnected) {
        // Only a connected state has an effect. It hides the not-connected popup and releases any
        // held CalibrationSyncManager; false changes nothing.
        if (isConnected) {
            if (notConnectDialog.isShowing()) {
                notConnectDialog.dismiss();
            }
            if (measureController != null) {
                measureController.release();
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // An arg1 of 0 is passed on as disconnected, and any other value as connected.
            case 100003:
                int planState = msg.arg1;
                if (planState == 0) { // 同步时间失败；
                    handleConnectState(false);
                } else {
                    handleConnectState(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The listener is registered under TAG, which is also the key used to remove it.
        if (visible) {
            TickTimer.getInstance().addListener(TAG, this);
        } else {
            TickTimer.getInstance().removeListener(TAG);
        }
    }

    @Override
    protected void onRightButtonClick() {
        boolean isBind = DeviceInfo.getInstance().isBind();
        if (!isBind) {
            Intent intent = new Intent(this, ScanQRCodeTipActivity.class);
            startActivity(intent);
        } else {
            DialogUtils.showToast(MyWatchActivity.this, getResources().getString(R.string.measure_always_bind_divice_please_free));
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 10000 reconciles the not-bound popup. When unbound, it picks the text from the bind
            // state and shows the popup below the status and title bars; when bound, it hides the
            // popup.
            case 10000:
                if (!deviceInfo.isBind()) {
                    int bindType = DeviceInfo.getInstance().getBindState();
                    if (bindType == DeviceInfo.BIND_STATUS_INIT_BIND || bindType == DeviceInfo.BIND_STATUS_NONE) {
                        notFindWatchDialog.setTextResource(R.string.my_watch_not_find_watch);
                    } else if (bindType == DeviceInfo.BIND_STATUS_INIT_FREE) {
                        notFindWatchDialog.setTextResource(R.string.my_watch_not_free_watch);
                    }
                    if (!notFindWatchDialog.isShowing()) {
                        Logger.info(TAG, "显示bindPW");
                        int statusBarHeight = DensityUtils.getStatusBarHeight(MyWatchActivity.this);
                        int titleBarHeight;
                        // Before layout the title bar reports a height of 0, so 50 dp converted to
                        // pixels is used instead.
                        if (titleBarContainer.getHeight() == 0) {
                            titleBarHeight = DensityUtils.dipToPx(this, 50);
                        } else {
                            titleBarHeight = titleBarContainer.getHeight();
                        }
                        notFindWatchDialog.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, 0,
                                statusBarHeight + titleBarHeight);
                    }
                } else {
                    if (notFindWatchDialog.isShowing()) {
                        notFindWatchDialog.dismiss();
                    }
                }
                break;
            // 10001 acts only for a bound device. It runs handleConnectState, so a connected state
            // releases the sync manager, and then shows or hides the not-connected popup.
            case 10001:
                if (deviceInfo.isBind()) {
                    handleConnectState(deviceInfo.isConnectState());
                    if (!deviceInfo.isConnectState()) {
                        if (!notConnectDialog.isShowing()) {
                            int statusBarHeight = DensityUtils.getStatusBarHeight(MyWatchActivity.this);
                            int titleBarHeight;
                            if (titleBarContainer.getHeight() == 0) {
                                titleBarHeight = DensityUtils.dipToPx(this, 50);
                            } else {
                                titleBarHeight = titleBarContainer.getHeight();
                            }
                            notConnectDialog.showAtLocation(titleBarContainer, Gravity.TOP | Gravity.LEFT, 0,
                                    statusBarHeight + titleBarHeight);
                        }
                    } else {
                        if (notConnectDialog.isShowing()) {
                            notConnectDialog.dismiss();
                        }
                    }
                }
                break;
            // Posted 3000 ms after the sync dialog opens. requestStart runs only if the field is
            // set.
            case 10002:
                if (measureController != null) {
                    measureController.requestStart();
                }
                break;
            // An arg1 of 1 opens WearActivity; any other value shows an error toast. In both cases
            // the measure button is enabled afterwards.
            case 30004:
                if (msg.arg1 == 1) {
                    Logger.info(TAG, "MyWatchActivity:标定血压成功 ：WearActivity ");
                    Intent wearIntent = new Intent(MyWatchActivity.this, WearActivity.class);
                    startActivity(wearIntent);
                } else {
                    DialogUtils.showToast(this, getString(R.string.bluetooth_sync_nibp_error));
                }
                measureButton.setEnabled(true);
                break;
            case 30005:
                // On success the dialog switches to its finished look and enables the complete
                // button. On failure it shows the failure lines and leaves the complete button
                // disabled.
                if (msg.arg1 == 1) {
                    syncTimeDialog.setProgressResult(true);
                    syncResultView1.setText(getString(R.string.sync_time_result_ok_1));
                    syncResultView2.setText(getString(R.string.sync_time_result_ok_2));
                    syncResultView2.setVisibility(View.VISIBLE);
                    completeButton.setAlpha(1.0f);
                    completeButton.setEnabled(true);
                } else {
                    syncTimeDialog.setProgressResult(false);
                    syncResultView1.setText(getString(R.string.sync_time_result_fail_1));
                    syncResultView2.setText(getString(R.string.sync_time_result_fail_2));
                    syncResultView2.setVisibility(View.VISIBLE);
                }
                break;
            // 30006 is only logged.
            case 30006:
                int planState = msg.arg1;
                Logger.info(TAG, "planState:" + planState);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comple:
                syncTimeDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_watch);

        // initData must run before initViews, which reads syncTimeDialog's layout, and before
        // refreshName, which uses app and deviceInfo. The popups built by initDialogs are first
        // shown by messages posted in onResume.
        initData(); // 数据初始化
        initAddButton();    // 初始化按钮
        initTitle();  // 初始化头部
        initDialogs(); // 初始化提示框
        initViews();  // 初始化页面
        refreshName(); // 初始化名字
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerCallback in initData, so a destroyed activity stops receiving
        // Bluetooth callbacks.
        bluetoothManager.removeListener(this);
        // Releases any sync manager still held.
        if (measureController != null) {
            measureController.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock animation while paused; onResume restarts it.
        if (clockView != null) {
            clockView.stopClock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshName();
        // clockView动画
        if (clockView != null) {
            clockView.startClock();
        }

        // Both popups are re-evaluated shortly after each resume. If the title bar is still
        // unmeasured when these run, handleMessage falls back to 50 dp.
        handler.sendEmptyMessageDelayed(10000, 120);
        handler.sendEmptyMessageDelayed(10001, 120);

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN dims the touched button to 30% alpha and ACTION_UP restores it, with the
        // view looked up again by its id.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View temp = findViewById(v.getId());
            temp.setAlpha(.3f);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            findViewById(v.getId()).setAlpha(1f);
            // Actions run only on ACTION_UP and only when checkConnection passes. Otherwise
            // checkConnection has already queued the popup for whichever of bind or connection is
            // missing.
            if (checkConnection()) {
                switch (v.getId()) {
                    case R.id.btn_sync_time:// 同步时间
                        // The dialog is reset to its in-progress look on each tap, since an
                        // earlier sync may have left it showing a result.
                        syncTimeDialog.setProgressResult(false);
                        syncResultView1.setText(getString(R.string.sync_time_ing));
                        syncResultView2.setVisibility(View.INVISIBLE);
                        completeButton.setAlpha(.3f);
                        completeButton.setEnabled(false);
                        syncTimeDialog.show();
                        // Any earlier manager is released before the new one replaces it. The
                        // start request follows 3000 ms later through message 10002.
                        if (measureController != null) {
                            measureController.release();
                        }
                        measureController = new CalibrationSyncManager(this, bluetoothManager, deviceManager.getDeviceCommands(), handler);
                        handler.sendEmptyMessageDelayed(10002, 3000);
                        break;
                    case R.id.btn_free_device:// 解除绑定
                        Intent intent = new Intent(this, FreeBindActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.btn_experience:// 体验
                        // Sets the shared MeasureSession to mode 1 before SyncNibpActivity opens.
                        MeasureSession.getInstance().setMode(1);
                        Intent ecgIntent = new Intent(this, SyncNibpActivity.class);

                        startActivity(ecgIntent);
                        break;
                    default:
                        break;
                }
            }

        }
        // Returning false leaves the event to the button's own touch handling.
        return false;
    }
}
