/*
 * Runs the main screen of the dynamic blood pressure feature: it shows the bound device's state,
 * the unfinished measurement record with its schedule and data, and buttons to start, stop or sync
 * a measurement. Each button starts a Bluetooth conversation whose steps return as Message codes
 * to handleMessage, and the shared syncMode field (1 to 4) picks the next command at each step. A
 * started measurement ends in saveMeasureRecord, which stores and uploads a new
 * DynamicMeasureTable row. A sync ends in a dialog whose button opens the synced record.
 * Connection and chat events arrive through onMessage, and onResume redraws the screen and tries
 * one auto-connect.
 */
package com.draralor.vitaphone.fragment;

import com.draralor.vitaphone.util.StatsUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.adapter.DatasheetAdapter;
import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.activity.measure.AddBindActivity;
import com.draralor.vitaphone.activity.measure.DynamicDetailListActivity;
import com.draralor.vitaphone.activity.measure.FreeBindActivity;
import com.draralor.vitaphone.activity.measure.NibpContinueSurveyActivity;
import com.draralor.vitaphone.activity.measure.ScanQRCodeTipActivity;
import com.draralor.vitaphone.activity.measure.WearActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DeviceWorkInfo;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.FileSyncManager;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.CalibrationManager;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.DynamicDataHolder;
import com.draralor.vitaphone.measure.DynamicMeasureUploader;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.views.DeviceStateView;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One object receives every asynchronous result here: calibration answers through
 * onCalibrationResult, permission grants through onGranted, device task replies through
 * handleMessage, and Bluetooth and chat events through onMessage. Because these share fields such
 * as syncMode and the three task references, each flow reads state that another flow may have just
 * replaced.
 */
@SuppressLint("NewApi")
public class MainFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        MainActivity.ActivityResultCallback, MessageDispatcher.MessageListener, BluetoothConnection.BluetoothCallback,
        CalibrationManager.CalibrationCallback, PermissionUtil.PermissionCallback {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * refreshMeasureView and saveMeasureRecord always set this and hasMeasureLayout together, one
     * VISIBLE and the other GONE.
     */
    private View notMeasureLayout; // 当前无动态血压监测

    // 未完成动态血压监测
    private View hasMeasureLayout; // 未完成动态血压布局
    /**
     * Set to INVISIBLE rather than GONE when the record has no detail rows, so the layout keeps
     * its space. It is VISIBLE only after rows were loaded into dataList.
     */
    private View syncDataLayout;
    /**
     * All three buttons go through onClick. They act only when the device is bound and connected;
     * otherwise the tap leads to a connect attempt or re-shows the device state.
     */
    private Button measureButton, stopButton, syncButton; // 开始测量，停止测量，同步数据
    /**
     * Only one of the two is visible, chosen by currentMeasure.isMeasureStop() in
     * refreshMeasureView.
     */
    private View measuringLayout, measureEndLayout; // 正在测量，测量结束
    /**
     * These three texts are filled only in the branch where the current record is still running.
     */
    private TextView measureTimeText, measureLengthText, measureIntervalText;
    private ListView dataListView;
    /**
     * The adapter is built over dataList once in initViews. refreshMeasureView later clears and
     * refills dataList and then calls notifyDataSetChanged.
     */
    private DatasheetAdapter dataAdapter;
    private List<DynamicDetailDateTable> dataList;

    /**
     * Set in onCreate before initData runs, because initData reads the user info and Bluetooth
     * handler from it.
     */
    private VitaPhoneApplication app;
    /**
     * The click handlers read and set its numeric states 1 to 6. connectDevice sets 4, and onClick
     * and onActivityAction test for 4 before starting another connect request.
     */
    private DeviceStateView deviceStateView;

    // - 建立动态血压数据通信连接
    private CalibrationSyncManager dynamicMeasureTask;
    // - 动态血压测量
    private MeasureHandler continuousMeasureTask;

    /**
     * Built in initData with this fragment as its Callback. It is given to CalibrationSyncManager,
     * MeasureHandler and FileSyncManager, so their results reach handleMessage on the thread that
     * ran onCreate.
     */
    private Handler handler;
    // - 标定注入
    private CalibrationManager measureStarter;

    /**
     * Both values are read once in initData. account keys the new-message flag and time written in
     * onMessage.
     */
    private UserInfo userInfo;
    private String account;

    // 有测量记录 前台
    private long measureStartTime;
    /**
     * Set together with measureStartTime in the runnable posted by case 30010, then read by
     * saveMeasureRecord. The number is the start time in milliseconds followed by seven random
     * characters.
     */
    private String measureNumber;

    /**
     * scaleAnimation is loaded in initData. loadingAnimation spins rotateImage while the sync
     * dialog waits, and every sync end path clears it.
     */
    private Animation scaleAnimation, loadingAnimation; // 缩放动画，同步加载动画
    /**
     * Set on each refreshMeasureView and null when no unfinished record exists. Case 30008 in sync
     * mode 4 reads its number to choose what to sync, and sends an empty string when it is null.
     */
    private DynamicMeasureTable currentMeasure; // 当前动态血压记录

    /**
     * Set to true in initData and cleared the first time autoConnectSavedDevice runs, even when
     * nothing was saved, so each fragment instance tries the saved device at most once.
     */
    private boolean autoConnectPending; // 是否执行自动连接

    /**
     * Gets a value only when case 40005 reports success. The sync start and every failure path set
     * it back to null, so openSyncedData opens a record only after a completed sync.
     */
    private String syncedMeaNumber; // 当前同步的测量编号

    /**
     * onCalibrationResult sets it to 1 or 2 and onClick sets it to 3 or 4, each just before
     * requesting the work status. Cases 30008 and 30009 read it when the reply arrives, so a newer
     * request overwrites the mode of one still in progress.
     */
    private int syncMode;// 1:需标定测量 2:测量 3:停止测量 4:同步数据

    /**
     * With endHour and endMinute this makes the day window, 7:00 to 22:00 by default. The night
     * window is the reverse span, 22:00 to 7:00.
     */
    private int startHour = 7, startMinute = 0;

    /**
     * End of the day window and start of the night window, used both in the plan sent to the
     * device and in the saved period strings.
     */
    private int endHour = 22, endMinute = 0;

    /**
     * Minutes between readings in the night window. It is displayed with the minute_time string
     * and sent as the night interval in the measure plan.
     */
    private int nightInterval = 30;

    /**
     * Minutes between readings in the day window. It is shown first in the interval text and
     * stored as Dinterval on the record.
     */
    private int dayInterval = 5;

    // 同步数据 0:同步中 1:成功 2:失败
    private int syncResult;

    private TextView syncStateText;

    /**
     * Built once in initSyncDialog and reused for every sync. Back-cancel is enabled on it, and it
     * is dismissed either by its own button or when case 40001 finds nothing to sync.
     */
    private BigBaseDialog syncStateDialog;

    /**
     * Holds the device file sync for one sync run. Case 30008 creates it in mode 4, and it is
     * released on no-data, on success, or by the dialog button.
     */
    private FileSyncManager dataSyncTask;

    /**
     * Disabled with the cancel text while a sync runs. It is enabled again with the ok text when
     * case 40001, 40002 or 40005 reports an outcome.
     */
    private Button syncDataButton;

    private ImageView rotateImage;

    /**
     * Registered in onCreate() and unregistered in onDestroy(), so the two calls must stay paired.
     */
    private BroadcastReceiver conversionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.mainconversion")) {
            }
        }
    };

    /**
     * Registers on the host activity, so it must run while getActivity() is non-null. onCreate
     * calls it after the views are built.
     */
    private void registerConversionReceiver() {
        IntentFilter conversionFilter = new IntentFilter();
        conversionFilter.addAction("action.mainconversion");
        getActivity().registerReceiver(conversionReceiver, conversionFilter);
    }

    /**
     * Needs app to be set first. The Bluetooth callback registered here is removed in onDestroy(). Setting
     * autoConnectPending lets the first resume try the saved device.
     */
    private void initData() {
        // The calibration request started by the measure button reports back to
        // onCalibrationResult through this callback.
        measureStarter = new CalibrationManager(this);
        // Handler(Callback) binds to the current thread's Looper. Since this runs in onCreate,
        // device replies are handled on the main thread and may touch views directly.
        handler = new Handler(this);
        userInfo = app.getUserInfo();
        // Read once and never refreshed here, so a later change of user in app is not seen by the
        // message flag keys.
        account = userInfo.getAccount();
        // 注册蓝牙连接回调
        app.getDeviceConnection().getBluetoothHandler().addListener(this);

        // 加载动画
        scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_main_page_scale);

        autoConnectPending = true;
    }

    /**
     * Must run after setContentLayout in onCreate, because findContentView looks up views in that
     * layout. refreshMeasureView needs every field assigned here.
     */
    private void initViews() {
        notMeasureLayout = findContentView(R.id.ll_not_dynamic_measure);
        hasMeasureLayout = findContentView(R.id.ll_has_dynamic_measure);
        syncDataLayout = findContentView(R.id.ll_sync_data); // 同步数据

        measureButton = (Button) findContentView(R.id.btn_measure);
        stopButton = (Button) findContentView(R.id.btn_stop);
        syncButton = (Button) findContentView(R.id.btn_sync);
        measureButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);

        measuringLayout = findContentView(R.id.ll_measure_ing);
        measureTimeText = (TextView) findContentView(R.id.tv_measure_time);
        measureLengthText = (TextView) findContentView(R.id.tv_measure_length);
        measureIntervalText = (TextView) findContentView(R.id.tv_measure_interval);

        measureEndLayout = findContentView(R.id.ll_measure_end);

        dataListView = (ListView) findContentView(R.id.lv_data);
        // The list starts empty. It is filled only by refreshMeasureView when the current record
        // has detail rows.
        dataList = new ArrayList<DynamicDetailDateTable>();
        dataAdapter = new DatasheetAdapter(getActivity(), dataList);
        dataListView.setAdapter(dataAdapter);
    }

    /**
     * Maps a tap on the device state view to the next step for that state, so the same tap can
     * mean scan, bind, unbind or connect.
     */
    private void initDeviceState() {
        deviceStateView = (DeviceStateView) findContentView(R.id.ds_view);
        deviceStateView.setOnPWclickListener(new DeviceStateView.OnPWClickListener() {
            @Override
            public void onPWClick(View v) {
                // The state is the one last set through setDeviceState, for example 3 after
                // refreshDeviceState finds the device bound but not connected. State 4, set while
                // connecting, and state 5 do nothing on tap.
                int state = deviceStateView.getDeviceState();
                if (state == 1) {
                    startActivity(new Intent(getActivity(), ScanQRCodeTipActivity.class));
                } else if (state == 2) {
                    startActivity(new Intent(getActivity(), AddBindActivity.class));
                } else if (state == 6) {
                    startActivity(new Intent(getActivity(), FreeBindActivity.class));
                } else if (state == 3) { // 这里的回调时在用户点击连接
                    // Request code 212 is matched in onGranted, which calls connectDevice, so a
                    // tap in state 3 connects only after the permission is granted.
                    PermissionUtil.requestPermission(getActivity(), 212, MainFragment.this);
                }
            }
        });
    }

    /**
     * Uses the MAC already stored in the DeviceInfo singleton, so autoConnectSavedDevice copies
     * the saved MAC there before requesting permission. hide() followed by showState() presents
     * state 4 again while the connection result is pending.
     */
    private void connectDevice() {
        app.getDeviceConnection().connect(DeviceInfo.getInstance().getDeviceMAC(), true);
        deviceStateView.setDeviceState(4);
        deviceStateView.hide();
        deviceStateView.showState();
    }

    /**
     * Restores a saved device into DeviceInfo and starts the permission-then-connect path. Either
     * a saved MAC or a saved id is enough to proceed. If the device is already connected,
     * DeviceInfo is left unchanged.
     */
    private void autoConnectSavedDevice() {
        if (autoConnectPending) {
            // The flag is cleared before any check, so a resume with no saved device also ends
            // further auto-connect attempts.
            autoConnectPending = false;
            String mac = DevicePrefs.getDeviceMac();
            String id = DevicePrefs.getDeviceId();

            int type = DevicePrefs.getDeviceType();

            if (!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(id)) {
                if (!DeviceInfo.getInstance().isConnectState()) {
                    DeviceInfo.getInstance().setDeviceId(id);
                    DeviceInfo.getInstance().setDeviceMAC(mac);
                    DeviceInfo.getInstance().setBindState(DeviceInfo.BIND_STATUS_SUCCESS_BIND);
                    DeviceInfo.getInstance().setBind(true);
                    DeviceInfo.getInstance().setType(type);
                    // Goes through the same request code 212 as a manual tap, so the connection
                    // itself happens in onGranted and then connectDevice.
                    PermissionUtil.requestPermission(getActivity(), 212, MainFragment.this);
                }
            }
        }
    }

    /**
     * Translates the DeviceInfo bind state into a view state: bind state 0 gives 1, 1 gives 2, 2
     * gives 5 when connected or 3 otherwise, and 7 gives 6. Any other bind state keeps the view's
     * current state and only re-shows it.
     */
    private void refreshDeviceState() {
        int state = DeviceInfo.getInstance().getBindState();
        Logger.info(TAG, "提示框State:" + state);
        switch (state) {
            case 0:
                deviceStateView.setDeviceState(1);
                break;
            case 1:
                deviceStateView.setDeviceState(2);
                break;
            case 2:
                if (DeviceInfo.getInstance().isConnectState()) {
                    deviceStateView.setDeviceState(5);
                } else {
                    deviceStateView.setDeviceState(3);
                }
                break;
            case 7:
                deviceStateView.setDeviceState(6);
                break;
            default:
                break;
        }
        deviceStateView.showState();
    }

    /**
     * In the continuous measure mode (0), the no-record layout is shown. Otherwise the unfinished
     * record for this user is looked up by source: device type 3 uses 412, type 5 uses 410, and
     * any other type uses 0.
     */
    private void refreshMeasureView() {
        if (DevicePrefs.getMeasureMode() == 0) {
            notMeasureLayout.setVisibility(View.VISIBLE);
            hasMeasureLayout.setVisibility(View.GONE);
            measureButton.setBackgroundResource(R.drawable.selector_conutine_measure_big);
        } else {
            measureButton.setBackgroundResource(R.drawable.selector_conutine_measure_big);
            int lastSource = 0;
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                lastSource = 412;
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                lastSource = 410;
            }
            // Returns the user's record for that source that is not yet fully synced, or null. A
            // null result shows the empty layout and leaves currentMeasure null for later sync
            // requests.
            currentMeasure = DynamicMeasureTable.findNotCompleteSyncData(userInfo.getPid(), lastSource);

            if (currentMeasure == null) {
                notMeasureLayout.setVisibility(View.VISIBLE);
                hasMeasureLayout.setVisibility(View.GONE);
            } else {
                notMeasureLayout.setVisibility(View.GONE);
                hasMeasureLayout.setVisibility(View.VISIBLE);
                Logger.info(TAG, currentMeasure.toString());
                // A record still running more than 24 hours (86,400,000 ms) after its start is
                // closed at exactly start plus 24 hours. For example, a start at 08:00 seen 25
                // hours later gets a stop time of 08:00 the next day.
                if (!currentMeasure.isMeasureStop()
                        && (System.currentTimeMillis() - currentMeasure.getStartTime() > 86400000L)) {
                    long time = currentMeasure.getStartTime() + 86400000L;
                    currentMeasure.setStopTime(time);
                    currentMeasure.setMeasureStop(true);
                    // The stop is written to the table as well as to the object, so later lookups
                    // see the record as stopped.
                    DynamicMeasureTable.updateStop(time, true, currentMeasure);
                }

                // A stopped record shows the end layout and hides the stop button. A running one
                // shows its planned span, its length and the day and night schedule.
                if (currentMeasure.isMeasureStop()) {
                    measuringLayout.setVisibility(View.GONE);
                    measureEndLayout.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                } else {
                    stopButton.setVisibility(View.VISIBLE);
                    measureEndLayout.setVisibility(View.GONE);
                    measuringLayout.setVisibility(View.VISIBLE);
                    StringBuffer sbTime = new StringBuffer();
                    // The stop time here is the planned one saved at start, which is start plus 24
                    // hours. Both ends use the MM/dd HH:mm pattern joined by " - ".
                    sbTime.append(DateUtil.formatDateTime(currentMeasure.getStartTime(), "MM/dd HH:mm")).append(" - ")
                            .append(DateUtil.formatDateTime(currentMeasure.getStopTime(), "MM/dd HH:mm"));
                    measureTimeText.setText(sbTime.toString());

                    // The millisecond span is divided by 3,600,000 to give hours, so the default
                    // span of 86,400,000 ms gives 24.0 before it is passed to
                    // StatsUtils.formatDecimal with 1.
                    float time = (currentMeasure.getStopTime() - currentMeasure.getStartTime()) * 1.f / 3600000;
                    measureLengthText.setText(StatsUtils.formatDecimal(time, 1) + "h");

                    StringBuffer sbInterval = new StringBuffer();
                    // Builds two lines from the schedule fields. Hours are not padded and minutes
                    // are padded to two digits, so the defaults give "7:00 - 22:00   5" plus
                    // minute_time, then "22:00 - 7:00   30" plus minute_time.
                    sbInterval.append(startHour)
                            .append(":")
                            .append(String.format(Locale.getDefault(), "%02d", startMinute))
                            .append(" - ")
                            .append(endHour)
                            .append(":")
                            .append(String.format(Locale.getDefault(), "%02d", endMinute))
                            .append("   ")
                            .append(dayInterval)
                            .append(getString(R.string.minute_time))
                            .append("\n")
                            .append(endHour)
                            .append(":")
                            .append(String.format(Locale.getDefault(), "%02d", endMinute))
                            .append(" - ")
                            .append(startHour)
                            .append(":")
                            .append(String.format(Locale.getDefault(), "%02d", startMinute))
                            .append("   ")
                            .append(nightInterval)
                            .append(getString(R.string.minute_time));
                    measureIntervalText.setText(sbInterval.toString());
                }

                // Detail rows are looked up by both the user pid and the record number. A null or
                // empty result hides the sync data area but leaves the old list contents in place.
                List<DynamicDetailDateTable> tempDate = DynamicDetailDateTable.findItemDataByCount(
                        currentMeasure.getMeaUserPid(), currentMeasure.getMeaNumber());
                if (tempDate == null || tempDate.size() < 1) {
                    syncDataLayout.setVisibility(View.INVISIBLE);
                } else {
                    // The rows are copied one by one into the list the adapter was built with, and
                    // notifyDataSetChanged redraws it.
                    dataList.clear();
                    for (DynamicDetailDateTable date : tempDate) {
                        dataList.add(date);

                    }
                    dataAdapter.notifyDataSetChanged();
                    syncDataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 保存测量记录数据
     */
    private void saveMeasureRecord() {
        // Reached when case 20014 reports 1 or case 30014 reports success. Both device tasks are
        // released first, because this start conversation has ended.
        if (dynamicMeasureTask != null) {
            dynamicMeasureTask.release();
            dynamicMeasureTask = null;
        }

        if (continuousMeasureTask != null) {
            continuousMeasureTask.release();
            continuousMeasureTask = null;
        }

        // The layouts are switched before the insert; refreshMeasureView afterwards sets the final
        // state from the table.
        notMeasureLayout.setVisibility(View.GONE);
        hasMeasureLayout.setVisibility(View.VISIBLE);
        syncDataLayout.setVisibility(View.INVISIBLE);

        // The planned stop is 24 hours after the start time taken in the case 30010 runnable.
        // Example: a start at t ms gives t + 86,400,000.
        long tempStopTime = measureStartTime + 86400000L;
        DynamicMeasureTable measure = new DynamicMeasureTable();
        measure.setMeaNumber(measureNumber);
        measure.setMeaUserPid("" + userInfo.getPid());
        measure.setStartTime(measureStartTime);
        measure.setStopTime(tempStopTime);

        // Reads whatever calibration value CaliValueHolder holds at this moment.
        // onCalibrationResult stores it when calibrationState is 1.
        ChangeCaliValueBean caliValue = CaliValueHolder.getInstance().getCaliValue();
        measure.setCid(caliValue.getCid());
        measure.setCaliSys(caliValue.getSys());
        measure.setCaliDia(caliValue.getDia());
        measure.setCaliTag(caliValue.getBptag());

        measure.setMeasureStop(false);
        // A new record starts as not synced, not uploaded and not yet parsed, so
        // findNotCompleteSyncData can return it.
        measure.setSyncState(DynamicMeasureTable.SYNC_STATE_NOT_SYNC);
        measure.setUpload(false);
        measure.setAlwaysParse(false);

        // 根据类型保存
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            // The source chosen here is the value refreshMeasureView later passes to
            // findNotCompleteSyncData, so this mapping and that lookup must stay in step.
            measure.setDataSource(412);
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            measure.setDataSource(410);
        } else {
            measure.setDataSource(412);
        }

        // With the defaults the day period is stored as "7:00-22:00". The minutes are zero-padded
        // and the hours are not.
        StringBuffer day = new StringBuffer();
        day.append(startHour).append(":").append(String.format(Locale.getDefault(), "%02d", startMinute)).append("-").append(endHour).append(":")
                .append(String.format(Locale.getDefault(), "%02d", endMinute));

        measure.setDperiod(day.toString());

        measure.setDinterval(dayInterval);

        // The night period swaps the two ends, so the defaults store "22:00-7:00".
        StringBuffer night = new StringBuffer();
        night.append(endHour).append(":").append(String.format(Locale.getDefault(), "%02d", endMinute)).append("-").append(startHour).append(":")
                .append(String.format(Locale.getDefault(), "%02d", startMinute));

        measure.setNperiod(night.toString());

        measure.setNinterval(nightInterval);

        // The row is written before refreshMeasureView, which reloads currentMeasure from the
        // table. The upload then runs on the same saved object.
        DynamicMeasureTable.insertOrUpdate(measure);
        refreshMeasureView();

        new DynamicMeasureUploader(measure).upload();
    }

    /**
     * Builds the sync dialog once. Its button cancels a sync still running, releases the sync
     * task, closes the dialog and tries to open the synced record.
     */
    private void initSyncDialog() {
        // 同步的提示框
        syncStateDialog = new BigBaseDialog(getActivity());
        syncStateDialog.setContentView(R.layout.dialog_sync_state1);
        // Back-cancel closes the dialog without going through the button handler, so that path
        // does not reach openSyncedData.
        syncStateDialog.enableBackCancel();
        rotateImage = (ImageView) syncStateDialog.getContentLayout().findViewById(R.id.iv_rotate);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        syncStateText = (TextView) syncStateDialog.findViewById(R.id.tv_state);
        syncDataButton = (Button) syncStateDialog.findViewById(R.id.btn_sync_data);

        syncDataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // syncResult 0 means the sync is still running, so it is stopped on the device
                // before the task is released. After success (1) or failure (2) only the release
                // happens.
                if (syncResult == 0) {
                    if (dataSyncTask != null) {
                        dataSyncTask.stopSync();
                    }
                }

                if (dataSyncTask != null) {
                    dataSyncTask.release();
                    dataSyncTask = null;
                }

                if (syncStateDialog.isShowing()) {
                    rotateImage.clearAnimation();
                    syncStateDialog.dismiss();
                }
                // Runs after every outcome. openSyncedData opens a record only when case 40005 set
                // syncedMeaNumber.
                openSyncedData();
            }
        });
    }

    /**
     * 打开刚才同步的数据
     */
    private void openSyncedData() {
        // The screen is redrawn first so the record list shows any rows the sync just stored.
        refreshMeasureView();
        // Stays empty unless the last sync succeeded, so a cancelled or failed sync only refreshes
        // the screen.
        if (!TextUtils.isEmpty(syncedMeaNumber)) {
            DynamicMeasureTable syncedData = DynamicMeasureTable.findDateByMeaNumber(syncedMeaNumber);
            if (syncedData != null) {
                // 同步完成 跳转到动态血压报告
                if (syncedData.getSyncState() == DynamicMeasureTable.SYNC_STATE_COMPLETE_SYNC) {
                    if (syncedData.getMeaNumber() != null) {
                        // This lookup uses only the record number, unlike refreshMeasureView,
                        // which also passes the user pid.
                        List<DynamicDetailDateTable> list = DynamicDetailDateTable.findItemDataByCount(syncedData.getMeaNumber());
                        if (list == null || list.size() < 1) {
                            DialogUtils.showToast(getActivity(), getString(R.string.measure_is_not_data));
                        } else {
                            // DynamicDataHolder hands the rows to DynamicDetailListActivity. The
                            // list and both flags are set before the activity starts.
                            DynamicDataHolder.setDataList(list);
                            DynamicDataHolder.setReady(true);
                            DynamicDataHolder.setPaused(true);
                            startActivity(new Intent(getActivity(), DynamicDetailListActivity.class));
                        }
                    } else {
                        DialogUtils.showToast(getActivity(), getString(R.string.data_save_fail));
                    }
                }

                // 统计同步数据
                new DynamicMeasureUploader(syncedData).upload();
            }
        }
    }

    @Override
    public void onActivityAction() {
        // Called by MainActivity through the callback set in onAttach. Bind state 0 opens
        // scanning. Bind state 2 without a connection repeats the onClick connect logic. Any other
        // state, such as 1 or 7, re-shows the state view, and a bound, connected device leads to
        // no action.
        int state = DeviceInfo.getInstance().getBindState();
        if (state == 0) {
            startActivity(new Intent(getActivity(), ScanQRCodeTipActivity.class));
        } else if (state == 2) {
            if (!DeviceInfo.getInstance().isConnectState()) {
                if (deviceStateView.getDeviceState() == 4) {
                    deviceStateView.hide();
                    deviceStateView.showState();
                } else {
                    PermissionUtil.requestPermission(getActivity(), 212, this);
                }

            }
        } else {
            deviceStateView.hide();
            deviceStateView.showState();
        }
    }

    @Override
    public void onCalibrationResult(int deviceState, int calibrationState, ChangeCaliValueBean caliValue) {
        // deviceState 0 means the calibration request succeeded. Any other value is turned into a
        // toast by ResponseMessages.getErrorMessage.
        if (deviceState == 0) { // 请求成功
            // calibrationState 1 selects mode 2 and stores the value for the start flow. 0 shows a
            // toast and stops. Any other value selects mode 1 with calibration index 3. Both
            // started modes create a fresh CalibrationSyncManager and continue in case 30008.
            if (calibrationState == 1) {
                Logger.info(TAG, "有标定参数");
                syncMode = 2;
                CaliValueHolder.getInstance().setCaliValue(caliValue);
                if (dynamicMeasureTask != null) {
                    dynamicMeasureTask.release();
                    dynamicMeasureTask = null;
                }

                // A new task is built each time, after the old one is released, so only one
                // CalibrationSyncManager at a time posts results to handler.
                dynamicMeasureTask = new CalibrationSyncManager(getActivity(), app.getDeviceConnection().getBluetoothHandler(),
                        app.getDeviceConnection().getDeviceCommands(), handler);

                dynamicMeasureTask.requestWorkStatus();
            } else if (calibrationState == 0) {
                // Only this branch and the error branch close the loading dialog shown by the
                // measure button, because they end the flow here.
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(getActivity(), getString(R.string.in_parameter_calculation));
            } else {
                CaliValueHolder.getInstance().setCaliIndex(3);
                syncMode = 1;

                if (dynamicMeasureTask != null) {
                    dynamicMeasureTask.release();
                    dynamicMeasureTask = null;
                }
                dynamicMeasureTask = new CalibrationSyncManager(getActivity(), app.getDeviceConnection().getBluetoothHandler(),
                        app.getDeviceConnection().getDeviceCommands(), handler);

                dynamicMeasureTask.requestWorkStatus();
            }
        } else {
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(getActivity(), ResponseMessages.getErrorMessage(deviceState, ""));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or the cast throws ClassCastException. The callback
        // registered here is what calls onActivityAction.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setActivityResultCallback(this);
    }

    @Override
    public void onMessage(Message msg) {
        // Chat and Bluetooth callbacks both arrive here. Code 10005 is a chat message, and every
        // other code goes to onConnectionMessage.
        switch (msg.what) { // 接收新的消息
            case 10005:
                MessageHistoryTable mtable = (MessageHistoryTable) msg.obj;
                // Only received messages that are neither of the two excluded types set the
                // new-message flag. The flag and time are stored under the account read in
                // initData.
                if (!mtable.isSend() && mtable.getMsgType() != MessageHistoryTable.TYPE_INVITATION_INIT && mtable.getMsgType() != MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT) {
                    long newMessTime = mtable.getDateTime();
                    DevicePrefs.setNewMessageFlag(account, 1);
                    DevicePrefs.setNewMessageTime(account, newMessTime);
                }
                break;
            default: // 蓝牙连接状态 (BluetoothCallback shares onMessage)
                onConnectionMessage(msg);
        }
    }


    /**
     * Changes the device view only while the device is bound. For code 100003, arg1 0 marks it
     * disconnected and shows state 3, and any other arg1 shows 5. For code 100004, only arg1 0 is
     * handled, and it shows state 3.
     */
    public void onConnectionMessage(Message msg) {
        switch (msg.what) {
            case 100003:
                Logger.info(TAG, "连接状态：" + msg.arg1);
                Logger.info(TAG, "H1版本号：" + DeviceInfo.getInstance().getVersion());
                if (DeviceInfo.getInstance().getBindState() == DeviceInfo.BIND_STATUS_SUCCESS_BIND) {
                    if (msg.arg1 == 0) {
                        DeviceInfo.getInstance().setConnectState(false);
                        // Besides clearing the flag, the connection is torn down, so the next tap
                        // in state 3 starts a fresh connect.
                        app.getDeviceConnection().disconnectDevice();
                        deviceStateView.setDeviceState(3);
                    } else {
                        deviceStateView.setDeviceState(5);
                    }
                    deviceStateView.showState();
                }
                break;
            case 100004:
                if (msg.arg1 == 0) {
                    if (DeviceInfo.getInstance().getBindState() == DeviceInfo.BIND_STATUS_SUCCESS_BIND) {
                        deviceStateView.setDeviceState(3);
                        deviceStateView.showState();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps depend on order: setContentLayout before any findContentView, app before
        // initData, and initData before the views that rely on handler and userInfo.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_main);

        app = (VitaPhoneApplication) getActivity().getApplication();
        initData();
        initViews();
        registerConversionReceiver();
        initDeviceState();
        initSyncDialog();
    }

    @Override
    public void onGranted(int requestCode) {
        // Only request code 212 is acted on. It is the code that every connect path in this class
        // passes to PermissionUtil.
        switch (requestCode) {
            case 212:
                connectDevice();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Drives the device steps. 30008 gives the work status and branches on syncMode. 30009 and
        // 30010 continue the start. 20014 and 30014 finish the start. 20015 finishes a stop.
        // 40001, 40002 and 40005 report the data sync. A failed step usually releases the task,
        // closes the loading dialog and disconnects.
        switch (msg.what) {
            // Result of MeasureHandler.startMeasure. arg1 1 saves the record right away. A larger
            // value sends the calibration values through dynamicMeasureTask, and the command
            // result then arrives as 30014. Zero or less shows a toast and disconnects.
            case 20014:
                if (continuousMeasureTask != null) {
                    continuousMeasureTask.release();
                    continuousMeasureTask = null;
                }

                if (msg.arg1 > 0) {
                    if (msg.arg1 == 1) {
                        DialogUtils.dismissLoadingDialog();
                        saveMeasureRecord();
                    } else {
                        dynamicMeasureTask.sendCaliValues(CaliValueHolder.getInstance().getCaliValue());
                    }
                } else {
                    DialogUtils.showToast(getActivity(), getString(R.string.measure_fail_reconnected_bluetooth));
                    if (dynamicMeasureTask != null) {
                        dynamicMeasureTask.release();
                        dynamicMeasureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;

            // Result of interruptMeasure from the stop flow. On success the unfinished record for
            // the device's source gets the current time as its stop time, and the screen is
            // redrawn.
            case 20015:// 停止当前测量记录
                if (continuousMeasureTask != null) {
                    continuousMeasureTask.release();
                    continuousMeasureTask = null;
                }

                DialogUtils.dismissLoadingDialog();
                if (msg.arg1 > 0) {
                    // Same type-to-source mapping as refreshMeasureView, so this finds the same
                    // unfinished record the screen shows.
                    int lastSource = 0;
                    if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                        lastSource = 412;
                    } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                        lastSource = 410;
                    }
                    DynamicMeasureTable measure = DynamicMeasureTable.findNotCompleteSyncData(userInfo.getPid(), lastSource);
                    long stopTime = System.currentTimeMillis();
                    if (measure != null) {
                        DynamicMeasureTable.updateStop(stopTime, true, measure);
                    }
                    refreshMeasureView();
                    DialogUtils.showToast(getActivity(), getString(R.string.stop_measure_success));
                } else {
                    DialogUtils.showToast(getActivity(), getString(R.string.stop_measure_fail));
                }
                break;

//             **************************** 获取工作状态*****************************************************
            case 30008: // 获取工作状态
                // arg1 above 0 means the work status arrived. A null status object is then
                // ignored, and the loading dialog stays up. Otherwise the action depends on
                // syncMode and the device's workState.
                if (msg.arg1 > 0) {
                    DeviceWorkInfo info = (DeviceWorkInfo) msg.obj;
                    if (info != null) {
                        int workState = info.getState();
                        // Mode 1 sends user info only when workState is 0. Case 30009 then opens
                        // WearActivity, because that path does not check for mode 2.
                        if (syncMode == 1) { // 同步测量的动态血压参数
                            if (workState == 0) {
                                UserInfo user = app.getUserInfo();
                                dynamicMeasureTask.sendUserInfo(user.getSurname() + user.getFirstname(), user.getPid() + "");
                            } else {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(getActivity(), getString(R.string.device_is_busy));
                            }
                        } else if (syncMode == 2) { // 同步正常的动态血压参数(是否跳转至动态血压界面)
                            if (workState == 0) {
                                UserInfo user = app.getUserInfo();
                                dynamicMeasureTask.sendUserInfo(user.getSurname() + user.getFirstname(), user.getPid() + "");
                            } else if (workState == 5) {
                                // With workState 5, the device is already running for someone. It
                                // continues only if that id equals this user's pid, opening the
                                // survey screen with calibration index 8. Otherwise a toast says
                                // another person is measuring.
                                if (TextUtils.equals(info.getContinuousMeaId(), app.getUserInfo().getPid() + "")) {
                                    DialogUtils.dismissLoadingDialog();
                                    CaliValueHolder.getInstance().setCaliIndex(8);
                                    startActivity(new Intent(getContext(), NibpContinueSurveyActivity.class));
                                } else {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(getActivity(), getString(R.string.device_by_conutine_measure_for_other));
                                }
                            } else {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(getActivity(), getString(R.string.device_is_busy));
                            }
                        } else if (syncMode == 3) { // 停止当前测量记录
                            if (workState == 3) {
                                // A stop is allowed only when workState is 3 and the device's
                                // measurement belongs to this user. A new MeasureHandler then
                                // sends interruptMeasure(3), and its reply arrives as 20015.
                                if (TextUtils.equals(userInfo.getPid() + "", info.getContinuousMeaId())) {
                                    if (continuousMeasureTask != null) {
                                        continuousMeasureTask.release();
                                        continuousMeasureTask = null;
                                    }

                                    continuousMeasureTask = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(),
                                            app.getDeviceConnection().getDeviceCommands(), handler);
                                    continuousMeasureTask.interruptMeasure(3);//取消连续测量
                                } else {
                                    DialogUtils.dismissLoadingDialog();
                                    DialogUtils.showToast(getActivity(), getString(R.string.userd_is_not_stop_measure));
                                }
                            } else if (workState == 0) {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(getActivity(), getString(R.string.is_not_dynamic_ing));
                            } else {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(getActivity(), getString(R.string.device_is_busy));
                            }
                        } else if (syncMode == 4) { // 同步数据
                            // The loading dialog is closed here because the sync has its own
                            // dialog. Sync proceeds only for workState 0, 3 or 4; any other state
                            // shows device busy.
                            DialogUtils.dismissLoadingDialog();
                            if (workState == 0 || workState == 3
                                    || workState == 4) {
                                // syncResult 0 marks the run in progress, which makes the dialog
                                // button stop the sync before releasing it.
                                syncResult = 0;
                                syncDataButton.setEnabled(false);
                                syncDataButton.setText(R.string.cancel);
                                syncStateText.setText(R.string.sync_data_ing);
                                if (!syncStateDialog.isShowing()) {
                                    // The dialog is shown and animated only if it is not already
                                    // open, so a repeated sync request reuses the open dialog.
                                    rotateImage.startAnimation(loadingAnimation);
                                    Logger.info(TAG, "开始动画");
                                    syncStateDialog.show();
                                }

                                if (dataSyncTask != null) {
                                    dataSyncTask.release();
                                    dataSyncTask = null;
                                }
                                dataSyncTask = new FileSyncManager(getActivity(), app.getDeviceConnection().getBluetoothHandler(),
                                        app.getDeviceConnection().getDeviceCommands(), handler);
                                // With no unfinished record an empty number is sent, together with
                                // the user pid, to the sync state request. Its reply arrives as
                                // 40001.
                                String num = "";
                                if (currentMeasure != null) {
                                    num = currentMeasure.getMeaNumber();
                                }

                                // Cleared before the request, so a result from an earlier sync
                                // cannot be opened after this one ends.
                                syncedMeaNumber = null;
                                dataSyncTask.requestSyncStateForNum("" + userInfo.getPid(), num);
                            } else {
                                DialogUtils.showToast(getActivity(), getString(R.string.device_is_busy));
                            }
                        }
                    }
                } else {
                    // arg1 of 0 or less means the status request failed. The task is released and
                    // the device disconnected, whatever syncMode was.
                    if (dynamicMeasureTask != null) {
                        dynamicMeasureTask.release();
                        dynamicMeasureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;

            // ************************ 同步用户信息 *****************************************************
            case 30009: // 同步用户信息

                Logger.info(TAG, "同步用户信息------------------：" + msg.arg1);
                // arg1 1 means the user info was accepted. Mode 2 continues to the plan or the
                // survey screen, and any other mode closes the loading dialog and opens
                // WearActivity.
                if (msg.arg1 == 1) {
                    if (syncMode == 2) {
                        // DevicePrefs.getMeasureMode() is the same setting refreshMeasureView
                        // checks. A non-zero mode follows the planned 24-hour path.
                        if (DevicePrefs.getMeasureMode() != 0) {
                            // Mode 2 in the 24-hour measure mode sends the plan 50 ms
                            // later. dynamicMeasureTask is read when the runnable runs, so it must
                            // still be set then. The plan takes the night window first: end time,
                            // then start time, then night and day intervals.
                            measureButton.postDelayed(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              // The seventh plan argument is read from the integer
                                                              // resource when the runnable runs, and both
                                                              // intervals come from the fields at that time.
                                                              int continuouusTime = getResources().getInteger(R.integer.dynamic_measure_propre_time);
                                                              dynamicMeasureTask.sendMeasurePlan("" + app.getUserInfo().getPid(), endHour, endMinute, startHour,
                                                                      startMinute, nightInterval, dayInterval, continuouusTime);
                                                          }
                                                      }
                                    , 50
                            );
                        } else {
                            // In the continuous measure mode, the flow moves to the survey screen
                            // with calibration index 7 instead of sending a plan.
                            CaliValueHolder.getInstance().setCaliIndex(7);
                            // The loading dialog is not closed in this branch before the survey
                            // activity starts.
                            startActivity(new Intent(getContext(), NibpContinueSurveyActivity.class));
                        }
                    } else {
                        DialogUtils.dismissLoadingDialog();
                        startActivity(new Intent(getActivity(), WearActivity.class));
                    }
                } else {
                    // A failed user info step disconnects the device, so the next button tap asks
                    // to connect again.
                    if (dynamicMeasureTask != null) {
                        dynamicMeasureTask.release();
                        dynamicMeasureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }

                break;

            // *****************************发送测量模式*****************************************************
            case 30010: // 发送检测模式

                Logger.info(TAG, " 模式发送状态：" + msg.arg1);
                // arg1 1 means the mode was accepted. Any old MeasureHandler is released first, so
                // only the new one reports 20014.
                if (msg.arg1 == 1) {
                    if (continuousMeasureTask != null) {
                        continuousMeasureTask.release();
                        continuousMeasureTask = null;
                    }

                    measureButton.postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Time and number are fixed here, and
                                                      // saveMeasureRecord later stores exactly these
                                                      // values. Example: a start at 1,700,000,000,000 ms
                                                      // gives a number of those digits followed by seven
                                                      // random characters.
                                                      measureStartTime = System.currentTimeMillis();
                                                      measureNumber = measureStartTime + NetworkUtils.generateRandomString(7);
                                                      continuousMeasureTask = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(),
                                                              app.getDeviceConnection().getDeviceCommands(), handler);
                                                      // The prefix is the calibration tag followed by its
                                                      // number padded to two digits, so a tag "A" with
                                                      // number 3 gives "A03". String.format here uses the
                                                      // default locale.
                                                      StringBuffer prefixBuffer = new StringBuffer(CaliValueHolder.getInstance().getCaliValue().getBptag());
                                                      prefixBuffer.append(String.format("%02d",
                                                              CaliValueHolder.getInstance().getCaliValue().getBptagNumber()));
                                                      // startMeasure(3, ...) is answered on handler as
                                                      // case 20014, which either saves the record or sends
                                                      // calibration values.
                                                      continuousMeasureTask.startMeasure(3, measureNumber,
                                                              prefixBuffer.toString(), 0, 0);
                                                  }
                                              }
                            , 50
                    );
                } else {
                    if (dynamicMeasureTask != null) {
                        dynamicMeasureTask.release();
                        dynamicMeasureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;

            // ***********************************命令执行结果*****************************************************
            case 30014:

                // A positive command result completes the start like 20014 with arg1 1: the
                // loading dialog closes and the record is saved. Anything else disconnects.
                if (msg.arg1 > 0) {
                    DialogUtils.dismissLoadingDialog();
                    saveMeasureRecord();
                } else {
                    if (dynamicMeasureTask != null) {
                        dynamicMeasureTask.release();
                        dynamicMeasureTask = null;
                    }
                    DialogUtils.dismissLoadingDialog();
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }
                break;

            // **********************************同步数据*************************************************************************************
            case 40001:


                Logger.info(TAG, "获取数据同步状态：" + msg.arg1);
                // For the sync state, 1 means nothing to sync and closes the dialog, 2 starts the
                // transfer after 200 ms, and any other positive value reports device busy. Zero or
                // less is a failure that disconnects.
                if (msg.arg1 > 0) {
                    if (msg.arg1 == 1) {
                        // 没有需要同步的数据
                        DialogUtils.showToast(getActivity(), getString(R.string.not_data_has_sync));
                        if (dataSyncTask != null) {
                            dataSyncTask.release();
                            dataSyncTask = null;
                        }
                        rotateImage.clearAnimation();
                        if (syncStateDialog.isShowing()) {
                            syncStateDialog.dismiss();
                        }
                    } else if (msg.arg1 == 2) {
                        // 开始同步
                        syncButton.postDelayed(new Runnable() {

                                                   @Override
                                                   public void run() {
                                                       // dataSyncTask is read when the runnable runs, 200
                                                       // ms later. If the dialog button released it in that
                                                       // time, the field is already null.
                                                       dataSyncTask.startSyncResult("" + userInfo.getPid());
                                                   }
                                               }
                                , 200
                        );

                    } else { // 告知现在设备正繁忙 不能同步数据
                        // syncResult 2 makes the dialog button skip stopSync, and the ok text
                        // tells the user the run has ended.
                        syncDataButton.setEnabled(true);
                        rotateImage.clearAnimation();
                        syncResult = 2;
                        syncDataButton.setText(R.string.ok);
                        syncStateText.setText(R.string.device_busy_cannot_sync);
                    }
                } else {
                    // The failure path also clears the connect flag and disconnects, so the next
                    // sync starts with a reconnect.
                    syncDataButton.setEnabled(true);
                    rotateImage.clearAnimation();
                    syncResult = 2;
                    syncDataButton.setText(R.string.ok);
                    syncStateText.setText(R.string.sync_fail);
                    app.getDeviceConnection().disconnectDevice();
                    DeviceInfo.getInstance().setConnectState(false);
                }

                break;

            case 40002:
                // The button is enabled for any result. arg1 1 leaves the dialog running, and any
                // other value ends the run as a failure.
                syncDataButton.setEnabled(true);
                if (msg.arg1 == 1) {

                } else {
                    syncedMeaNumber = null;
                    rotateImage.clearAnimation();
                    syncResult = 2;
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                    syncStateText.setText(R.string.sync_fail);
                    syncDataButton.setText(R.string.ok);
                }
                break;

            case 40005: // 同步数据结束
                // Success records syncResult 1, releases the sync task and stores the synced
                // record number from msg.obj for openSyncedData.
                syncDataButton.setEnabled(true);
                if (msg.arg1 == 1) {
                    rotateImage.clearAnimation();
                    syncResult = 1;
                    syncDataButton.setText(R.string.ok);
                    syncStateText.setText(R.string.sync_success);
                    if (dataSyncTask != null) {
                        dataSyncTask.release();
                        dataSyncTask = null;
                    }

                    syncedMeaNumber = String.valueOf(msg.obj); // 正在同步记录编号
                } else {
                    syncedMeaNumber = null;
                    rotateImage.clearAnimation();
                    syncResult = 2;
                    syncDataButton.setText(R.string.ok);
                    syncStateText.setText(R.string.sync_fail);
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                }
                break;

            default:
                break;
        }
        // Returning false lets the Handler also call its own handleMessage, which does nothing for
        // a plain Handler built with a Callback.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on other views are ignored. The three buttons first need a bound and connected
        // device.
        if (id == R.id.btn_measure
                || id == R.id.btn_stop
                || id == R.id.btn_sync) {
            if (DeviceInfo.getInstance().getBindState() == DeviceInfo.BIND_STATUS_SUCCESS_BIND) {
                if (DeviceInfo.getInstance().isConnectState()) {
                    switch (v.getId()) { // 动态血压测量
                        case R.id.btn_measure:

                            // The loading dialog opens before the calibration request.
                            // onCalibrationResult or a later device step closes it.
                            DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
                            if (measureStarter != null) {
                                measureStarter.requestCalibration(String.valueOf(userInfo.getPid()), 0);
                            }
                            break;

                        case R.id.btn_stop: // 停止当前测量记录
                            // Stop mode makes case 30008 check that this user's measurement is
                            // running before it sends the interrupt.
                            syncMode = 3;
                            if (dynamicMeasureTask != null) {
                                dynamicMeasureTask.release();
                                dynamicMeasureTask = null;
                            }

                            dynamicMeasureTask = new CalibrationSyncManager(getActivity(), app.getDeviceConnection().getBluetoothHandler(),
                                    app.getDeviceConnection().getDeviceCommands(), handler);

                            dynamicMeasureTask.requestWorkStatus();
                            // The loading dialog here is closed by case 30008, or later by case
                            // 20015 once the stop reply arrives.
                            DialogUtils.showLoadingDialog(getActivity(), getString(R.string.public_wait));
                            break;

                        case R.id.btn_sync: // 同步数据
                            // Sync mode shows no loading dialog here. Case 30008 opens the sync
                            // dialog once the work status arrives.
                            syncMode = 4;
                            if (dynamicMeasureTask != null) {
                                dynamicMeasureTask.release();
                                dynamicMeasureTask = null;
                            }
                            dynamicMeasureTask = new CalibrationSyncManager(getActivity(), app.getDeviceConnection().getBluetoothHandler(),
                                    app.getDeviceConnection().getDeviceCommands(), handler);

                            dynamicMeasureTask.requestWorkStatus();
                            break;

                        default:
                            break;
                    }
                } else {
                    // State 4 means connectDevice already started a connection, so the view is
                    // only shown again instead of asking for permission a second time.
                    if (deviceStateView.getDeviceState() == 4) {
                        deviceStateView.hide();
                        deviceStateView.showState();
                    } else {
                        PermissionUtil.requestPermission(getActivity(), 212, this);
                    }
                }
            } else {
                // Any bind state other than bound, for example not yet bound, re-shows the state
                // view so the user can act on it.
                deviceStateView.hide();
                deviceStateView.showState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device state is refreshed before the auto-connect, and the record view is redrawn
        // last so it uses the device type that autoConnectSavedDevice may have just restored.
        refreshDeviceState();
        autoConnectSavedDevice();
        refreshMeasureView();
    }

    /**
     * Undoes what onCreate() set up: the receiver and the Bluetooth callback. It also releases
     * dynamicMeasureTask.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dynamicMeasureTask != null) {
            dynamicMeasureTask.release();
            dynamicMeasureTask = null;
        }
        getActivity().unregisterReceiver(conversionReceiver);
        app.getDeviceConnection().getBluetoothHandler().removeListener(this);
    }

}
