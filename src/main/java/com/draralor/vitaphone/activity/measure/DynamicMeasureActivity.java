/*
 * Shows a paged list of the user's dynamic measurement recordings and drives a Bluetooth device to
 * start a recording, stop it, or sync its data files. Each button sets operationType (1 start, 2
 * sync, 3 stop) and creates a CalibrationSyncManager that asks the device for its work state.
 * Replies arrive as Messages in handleMessage, and each reply code sends the next command, until
 * the step ends in a toast, a dialog update or a saved record. When the device is not marked
 * connected, the link is rebuilt first, and onMessage resumes the same sequence once the
 * connection reports success. workTask, syncTask and measureTask are released before they are
 * replaced and again in onDestroy. Every list reload resets pageOffset and runs loadMeasureList on
 * the UI thread.
 */
package com.draralor.vitaphone.activity.measure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.adapter.DynamicMeasureAdapter;
import com.draralor.vitaphone.api.ResponseMessages;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DeviceWorkInfo;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.dialog.EmptyDialog;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.CalibrationManager;
import com.draralor.vitaphone.measure.DynamicFileParser;
import com.draralor.vitaphone.measure.DynamicMeasureUploader;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.FileSyncManager;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.bravitec.app.support.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 动态血压测量界面
 * 
 */
public class DynamicMeasureActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
    AdapterView.OnItemClickListener, BluetoothConnection.BluetoothCallback, DynamicFileParser.ParseCallback,
    CalibrationManager.CalibrationCallback, PermissionUtil.PermissionCallback,
    PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = DynamicMeasureActivity.class.getSimpleName();

    /**
     * Request code handed to PermissionUtil when the sync button is tapped; onGranted starts the
     * sync only when this code comes back.
     */
    private static final int REQUEST_CODE_SYNC = 209;

    private TextView            btnSync;
    private TextView            btnMeasure;
    /**
     * tvBeginTime through tvNightIntervalTime live in measureDialog, not in the activity layout;
     * initMeasureDialog binds them and showMeasureInfo fills them.
     */
    private TextView            tvBeginTime;

    private TextView            tvEndTime;
    private TextView            tvDayTime;
    private TextView            tvDayIntervalTime;
    private TextView            tvNightTime;

    /**
     * Visible in measureDialog only for records whose sync state is SYNC_STATE_PART_SYNC; a tap
     * opens the report for selectedMeasure.
     */
    private Button            btnSeekData;

    private TextView            tvNightIntervalTime;
    /**
     * Starts the same stop sequence as btn_finish, but it queries the work state directly, without
     * checking the connection flag first.
     */
    private TextView            btnStop;
    /**
     * tvSyncState and btnSyncData belong to syncDialog; handleMessage rewrites their text and
     * enabled state as each sync reply arrives.
     */
    private TextView            tvSyncState;
    private Button btnSyncData;
    
    private VitaPhoneApplication app;
    private List<DynamicMeasureTable> measureList;
    /**
     * Created in initUserData with this activity as its callback, so replies from workTask,
     * syncTask and measureTask are routed into handleMessage on the thread that ran onCreate.
     */
    private Handler             handler;
    private UserInfo         userInfo;
    /**
     * Requests the user's calibration values; the answer comes back through onCalibrationResult,
     * which continues the start sequence.
     */
    private CalibrationManager  measureStarter;
    /**
     * Set in the 30010 step, when the device accepts the measure plan; saveNewMeasure reads both
     * values to build the stored record.
     */
    private String  measureNumber;
    private long measureStartTime;
    
    /**
     * Sends the start and stop commands for a recording. It is released and nulled before each
     * replacement, after the stop reply 20015, in saveNewMeasure and in onDestroy.
     */
    private MeasureHandler measureTask;
    /**
     * Runs the file sync with the device. It is created in startSyncData and released on the final
     * reply 40005, on the dialog button, in saveNewMeasure or in onDestroy.
     */
    private FileSyncManager syncTask;
    /**
     * Shared by all three operations for the work-state query and the later start commands; each
     * new query releases the previous instance first, so only one instance posts replies.
     */
    private CalibrationSyncManager workTask;
    
    /**
     * Measure plan values sent to the device in the 30009 step and written into the saved record:
     * night from 22:00 with interval 15, day from 7:00 with interval 5, passed through unchanged.
     */
    int nightStartHour = 22;
    int nightStartMinute = 0;
    int dayStartHour = 7;
    int dayStartMinute = 0;
    int nightInterval = 15;
    int dayInterval = 5;
    
    /**
     * Loads further pages only when pulled from the end, in steps tracked by pageOffset and
     * noMoreData.
     */
    private PullToRefreshListView listView;
    private DynamicMeasureAdapter testResultAdapter;

    /** @TODO 是否到底了*/
    private boolean             noMoreData   = false;
    /** @TODO 下次从什么地方继续加载*/
    private int                 pageOffset;

    /** @TODO 选中的记录文件*/
    private DynamicMeasureTable selectedMeasure;
    /** @TODO 哪种数据的具体操作*/
    private int                 operationType;
    /** @TODO 同步数据的状态*/
    private int                 syncStatus;
    
    /**
     * True between onResume and onPause; onMessage ignores connection results while it is false.
     */
    private boolean isResumed;
    private ImageView ivStateUser;
    /**
     * One dialog is reused for two warnings, low battery and low storage; handleMessage swaps its
     * text and icon before showing it.
     */
    private EmptyDialog  batteryLowDialog;
    
    /**
     * Shows sync progress; ivRotate spins from startSyncData until a final sync reply clears its
     * animation.
     */
    private BigBaseDialog syncDialog; 
    private Animation rotateAnim;
    private ImageView ivRotate;
    private TextView tvBattery;
    private TextView tvText1;
    
    /**
     * Shows the details of an unfinished recording, with finish, cancel and view-data buttons
     * wired to onClick.
     */
    private EmptyDialog measureDialog;
    
    /**
     * @desc 打开报告界面
     * @param measure
     */
    private void openReport(DynamicMeasureTable measure) {
        // Passes the record's measurement number under the key UUID to DynamicReportActivity; a
        // null record does nothing.
        if(measure != null) {
            Intent intent = new Intent(DynamicMeasureActivity.this,DynamicReportActivity.class);
            intent.putExtra("UUID", measure.getMeaNumber());
            this.startActivity(intent);
        }
    }
    
    /**
     * Runs once from onCreate, so the view references are ready before showMeasureInfo or a click
     * needs them; btn_finish, btn_seek_data and ll_cancel all go to onClick.
     */
    private void initMeasureDialog() {
        measureDialog = new EmptyDialog(this);
        measureDialog.setContentView(R.layout.dialog_act_measure_ing);

        tvBeginTime = (TextView) measureDialog.findViewById(R.id.tv_begin_time);
        tvEndTime = (TextView) measureDialog.findViewById(R.id.tv_end_time);
        tvDayTime = (TextView) measureDialog.findViewById(R.id.tv_day_time);
        tvDayIntervalTime = (TextView) measureDialog.findViewById(R.id.tv_day_interval_time);
        tvNightTime = (TextView) measureDialog.findViewById(R.id.tv_night_time);
        tvNightIntervalTime = (TextView) measureDialog.findViewById(R.id.tv_night_interval_time);
        measureDialog.findViewById(R.id.btn_finish).setOnClickListener(this);
        btnSeekData = (Button) measureDialog.findViewById(R.id.btn_seek_data);
        btnSeekData.setOnClickListener(this);
        measureDialog.findViewById(R.id.ll_cancel).setOnClickListener(this);
    }
    
    /**
     * Text and icon are left blank here; the 30008 step fills them for either the battery or the
     * storage case before showing. Both close buttons only dismiss the dialog.
     */
    private void initBatteryDialog() {
        batteryLowDialog = new EmptyDialog(this);
        batteryLowDialog.setContentView(R.layout.dialog_battery_is_low);
        tvBattery = (TextView) batteryLowDialog.findContentViewById(R.id.tv_battery);
        ivStateUser = (ImageView) batteryLowDialog.findContentViewById(R.id.iv_state_user);
        tvText1 = (TextView) batteryLowDialog.findContentViewById(R.id.tv_text1);
        batteryLowDialog.findContentViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryLowDialog.dismiss();
            }
        });
        batteryLowDialog.findContentViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryLowDialog.dismiss();
            }
        });
    }
    
    private void showMeasureInfo() {
        // Nothing is updated when the list is empty or no row has been tapped yet, so the dialog
        // then keeps its previous contents.
        if(measureList.size() > 0 && selectedMeasure != null) {
            if(selectedMeasure.getSyncState() == DynamicMeasureTable.SYNC_STATE_PART_SYNC) {
                btnSeekData.setVisibility(View.VISIBLE);
            } else {
                btnSeekData.setVisibility(View.GONE);
            }
            // The end time shown is always start plus one day, not the stored stop time: a start
            // at 08:30 shows 08:30 on the following day.
            DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");  
            tvBeginTime.setText(formatter.format(selectedMeasure.getStartTime()));  
            tvEndTime.setText(formatter.format(selectedMeasure.getStartTime() + DateUtils.DAY_IN_MILLIS));
            // Period strings are shown exactly as saveNewMeasure built them, for example
            // 7:00-22:00 for the day period with the default plan.
            tvDayTime.setText(selectedMeasure.getDperiod());
            tvDayIntervalTime.setText(String.valueOf(selectedMeasure.getDinterval()));
            tvNightTime.setText(selectedMeasure.getNperiod());
            tvNightIntervalTime.setText(String.valueOf(selectedMeasure.getNinterval()));
        }
    }

    /**
     * @desc 初始化数据
     * @return void
     */
    private void initUserData() {
        // Must run before initViews and before any Bluetooth reply, because app and handler are
        // used by every later step.
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);
        userInfo = app.getUserInfo();
        // Registers for connection results delivered to onMessage; onDestroy removes the same
        // listener.
        app.getDeviceConnection().getBluetoothHandler().addListener(this);
        setTitleText(app.getUserInfo().getAccount());
        measureStarter = new CalibrationManager(this);
    }

    /**
     * @desc 初始化界面
     * @return void
     */
    private void initViews() {
        btnSync = (TextView) findViewById(R.id.btn_sync);
        btnSync.setOnClickListener(this);
        btnStop = (TextView) findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the pending operation as stop, so the 30008 reply takes the stop branch.
                operationType = 3;
                // Any earlier query is released first, so replies from a stale manager cannot mix
                // with this one.
                if(workTask != null){
                    workTask.release();
                    workTask = null;
                }
                DialogUtils.showLoadingDialog(DynamicMeasureActivity.this, getResources().getString(R.string.public_wait));
                workTask = new CalibrationSyncManager(DynamicMeasureActivity.this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                workTask.requestWorkStatus();
            }
        });
        btnMeasure = (TextView) findViewById(R.id.btn_measure);
        btnMeasure.setOnClickListener(this);
        
        // measureList is shared with the adapter, so it is always changed in place and followed by
        // notifyDataSetChanged instead of being replaced.
        listView = (PullToRefreshListView) findViewById(R.id.lv_measure_report);
        measureList = new ArrayList<>();
        testResultAdapter = new DynamicMeasureAdapter(this, measureList, R.layout.item_measure_report);
        listView.setAdapter(testResultAdapter);
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnRefreshListener(this);
        // Only pulling from the end is enabled, which maps to onPullUpToRefresh for the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(this);
    }

    /**
     * @desc 加载列表
     * @return void
     */
    private void loadMeasureList() {
        // Data source code follows the device type: 412 for DEVICE_H1, 410 for DEVICE_D1, and 0
        // for any other type.
        int dataSource = 0;
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1){
            dataSource = 412;
        }else if(DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1){
            dataSource = 410;
        }
        // Fetches one page of at most 10 records for the current user, starting at pageOffset.
        // refreshList and onParsed restart from 0, and each pull-up moves on by one page.
        List<DynamicMeasureTable> oneHour = DynamicMeasureTable.findItemDataOffsetByCountNoType(
                app.getUserInfo().getPid() + "", pageOffset, 10, dataSource);
        // @TODO 判断是否完成测量
        if (oneHour != null && oneHour.size() > 0) {
            // A record still open after more than one day is closed at exactly start plus one day,
            // both in memory and in the table. Example: started at 08:00 and checked at 09:00 the
            // next day gives a duration of 25 hours, so the stop time becomes 08:00 of that next
            // day.
            for (int i = 0; i < oneHour.size(); i++) {
                DynamicMeasureTable item = oneHour.get(i);
                if(!item.isMeasureStop()) {
                    long currentTime = System.currentTimeMillis();
                    long startTime = item.getStartTime();
                    long duration = currentTime - startTime;
                    if(duration > DateUtils.DAY_IN_MILLIS) {
                        item.setStopTime(startTime + DateUtils.DAY_IN_MILLIS);
                        item.setMeasureStop(true);
                        DynamicMeasureTable.updateStop(startTime + DateUtils.DAY_IN_MILLIS, true, item);
                    }
                }
            }
        }
        // The offset grows by the page size even when fewer rows came back. Example: 7 rows set
        // noMoreData; 10 rows leave it false even if nothing follows, so the next pull returns 0
        // rows and sets it.
        pageOffset += 10;
        noMoreData = oneHour.size() < 10;
        for (DynamicMeasureTable dynamicMeasureTable : oneHour) {
            measureList.add(dynamicMeasureTable);
        }
    }
    
    /**
     * Pull-down never fires while the mode set in initViews is PULL_FROM_END.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        
    }
    
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When the last page was already short, the spinner is closed without another query.
        if (noMoreData) {
            listView.onRefreshComplete();
        } else {
            loadMeasureList();
            listView.onRefreshComplete();
            testResultAdapter.notifyDataSetChanged();

        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every return to the screen, so records changed by other screens or
        // by a finished sync show up.
        refreshList();
        Logger.info(TAG, "onResume");
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed first, so no connection result reaches this activity after it is destroyed.
        app.getDeviceConnection().getBluetoothHandler().removeListener(this);
        if(workTask != null) {
            workTask.release();
            workTask = null;
        }
        if(syncTask != null) {
            syncTask.release();
            syncTask = null;
        }
        if(measureTask != null) {
            measureTask.release();
            measureTask = null;
        }
        // Dialogs are dismissed and dropped only when showing; hidden ones keep their references.
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
            syncDialog = null;
        }
        if(batteryLowDialog != null && batteryLowDialog.isShowing()) {
            batteryLowDialog.dismiss();
            batteryLowDialog = null; 
        }
        if(measureDialog != null && measureDialog.isShowing()){
            measureDialog.dismiss();
            measureDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sync:
            // Sync needs a permission first; the sync itself starts in onGranted.
            PermissionUtil.requestPermission(this, REQUEST_CODE_SYNC, this);
            break;
        case R.id.btn_measure:
            // The start sequence begins with fetching calibration values; onCalibrationResult
            // continues it once they arrive.
            DialogUtils.showLoadingDialog(this, getResources().getString(R.string.public_wait));
            operationType = 1;
            measureStarter.requestCalibration(app.getUserInfo().getPid() + "", 0);
            break;
        case R.id.btn_finish:
            operationType = 3;
            DialogUtils.showLoadingDialog(this, getResources().getString(R.string.public_wait));
            // When the connection flag is set, the work-state query goes out at once and its 30008
            // reply takes the stop branch.
            if(DeviceInfo.getInstance().isConnectState()) {
                if(workTask != null) {
                    workTask.release();
                    workTask = null;
                }
                workTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                workTask.requestWorkStatus();
            } else {
                // When the device is not marked connected, the link is rebuilt. The work-state
                // query then runs from onMessage once the connection succeeds, with
                // operationType already set.
                app.getDeviceConnection().disconnectDevice();
                app.getDeviceConnection().connect(DeviceInfo.getInstance().getDeviceMAC(), true);
            }
            break;
        case R.id.iv_close:
            finish();
            break;
        case R.id.ll_cancel:
            // Only closes the dialog; no command is sent to the device.
            if(measureDialog != null && measureDialog.isShowing()){
                measureDialog.dismiss();
            }
            break;
        case R.id.btn_seek_data:
            openReport(selectedMeasure);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initUserData creates app and handler that the others use, and the dialogs
        // must exist before any click or reply touches their views.
        setContentView(R.layout.activity_dynamic_measure);
        initUserData();
        initViews();
        initMeasureDialog();
        initSyncDialog();
        initBatteryDialog();
    }

    

    @Override
    public void onParsed() {
        // Called when DynamicFileParser finishes; it reloads the first page so the record's new
        // state appears. The report itself is not opened here.
        DialogUtils.dismissLoadingDialog();
        pageOffset = 0;
        measureList.clear();
        loadMeasureList();
        testResultAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleMessage(Message message) {
        // The message code picks the step. arg1 carries the outcome, with values above zero
        // counting as success, or a step-specific result.
        switch (message.what) {
        case 20014:
            // arg1 1 finishes the start sequence in the same way as 30014; any larger value
            // resends the stored calibration values; zero or below counts as failure and drops the
            // connection.
            if (message.arg1 > 0) {
                if (message.arg1 == 1) {
                    DialogUtils.dismissLoadingDialog();
                    // 1.校准
                    DialogUtils.showToast(this, getResources().getString(R.string.start_measurement));
                    saveNewMeasure();
                } else {
                    // Refreshes the command sender from the current connection before the
                    // calibration values go out 50 ms later.
                    workTask.setCommandSender(app.getDeviceConnection().getDeviceCommands());
                    btnMeasure.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            workTask.sendCaliValues(CaliValueHolder.getInstance().getCaliValue());
                            
                        }
                    }, 50L);
                } 
                
            } else {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this,  "设置失败，请重新设置");
                // Clearing the flag makes the next operation rebuild the link instead of reusing
                // it.
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
            }
            break;
        case 20015:
            // 20015 is the stop reply; the stop task is released first, whatever arg1 says.
            if(measureTask != null) {
                measureTask.release();
                measureTask = null;
            }
            DialogUtils.dismissLoadingDialog();
            if (message.arg1 > 0) {
                int dataSource = 0;
                if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1){
                    dataSource = 412;
                }else if(DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1){
                    dataSource = 410;
                }
                // Only the record that findNotCompleteSyncData returns for this user and data
                // source gets the stop time; if none is found, the dialog is still closed and the
                // list refreshed.
                DynamicMeasureTable measure = DynamicMeasureTable.findNotCompleteSyncData(userInfo.getPid(),dataSource);
                long stopTime = System.currentTimeMillis();
                if(measure != null){
                    DynamicMeasureTable.updateStop(stopTime, true, measure);
                }
                if(measureDialog != null && measureDialog.isShowing()){
                    measureDialog.dismiss();
                }
                refreshList();
                DialogUtils.showToast(this, getResources().getString(R.string.stop_measure_success));
            } else {
                DialogUtils.showToast(this, getResources().getString(R.string.stop_measure_fail));
            }
            break;
        // Work-state reply from workTask; operationType, set by the button that started the query,
        // decides what follows.
        case 30008:
            if (message.arg1 > 0) {
                DeviceWorkInfo workInfo = (DeviceWorkInfo) message.obj;
                if (workInfo != null) {
                    int workState = workInfo.getState();
                    if (operationType == 1) {
                        // Starting needs work state 0; any other state shows device_is_busy.
                        if (workState == 0) {
                            // 2.判断当前设备状态
                            // （1）电量是否充足 （2）存储空间是否充足
                            int minBattery = getResources().getInteger(R.integer.dynamic_measure_min_lowpower);
                            // Both limits come from integer resources, and the battery reading is
                            // getVoltage. Example: a limit of 20 and a reading of 15 fills
                            // battery_is_low with 15 and 20, shows the dialog and ends the
                            // sequence.
                            int minStorage = getResources().getInteger(R.integer.dynamic_measure_min_sdcard);
                            int currentBattery = workInfo.getVoltage();
                            if (currentBattery < minBattery ) {
                                DialogUtils.dismissLoadingDialog();
                                String batteryMsg = getString(R.string.battery_is_low, currentBattery, minBattery);
                                tvBattery.setText(batteryMsg);
                                tvText1.setText(R.string.charge);
                                ivStateUser.setImageResource(R.drawable.ic_battery_is_low);
                                if(!batteryLowDialog.isShowing()) {
                                    batteryLowDialog.show();
                                }
                                return false;
                            } else {
                                // Storage is checked only after the battery passes; below its
                                // limit the same dialog shows the low-memory text and icon.
                                if(workInfo.getStorage() < minStorage) {
                                    DialogUtils.dismissLoadingDialog();
                                    tvBattery.setText(R.string.device_low_memory);
                                    tvText1.setText(R.string.low_memory);
                                    ivStateUser.setImageResource(R.drawable.iv_ddr_voltage);
                                    if(!batteryLowDialog.isShowing()) {
                                        batteryLowDialog.show();
                                    }
                                    return false;
                                }
                              //2.发送用户资料
                                Logger.info(TAG, "发送用户基本资料");
                                // Next step: the user's surname plus first name and the PID go to
                                // the device, and its reply 30009 continues the sequence.
                                btnMeasure.postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        workTask.sendUserInfo(userInfo.getSurname()+userInfo.getFirstname(),userInfo.getPid()+"");
                                    }
                                }, 50L);
                            } // 电量足够
                            
                            
                        } else {
                            DialogUtils.dismissLoadingDialog();
                            DialogUtils.showToast(this, getResources().getString(R.string.device_is_busy));
                        }
                        
                    }else {
                        if (operationType == 3) {
                            // A stop goes ahead only in work state 3, where a fresh MeasureHandler
                            // sends the handshake whose reply is 20015. State 0 shows
                            // is_not_dynamic_ing, and any other state shows device_is_busy.
                            if(workState == 3) {
                                if(measureTask != null) {
                                    measureTask.release();
                                    measureTask = null;
                                }
                                measureTask = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                                btnMeasure.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        measureTask.startHandshake(3);
                                    }
                                }, 50L);
                                
                            }else if(workState == 0){
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(this, getResources().getString(R.string.is_not_dynamic_ing));
                                
                            }else {
                                DialogUtils.dismissLoadingDialog();
                                DialogUtils.showToast(this, getResources().getString(R.string.device_is_busy));
                            }
                            
                        } else if (operationType == 2) {
                            // 3.开始同步数据
                            DialogUtils.dismissLoadingDialog();
                            // Sync is allowed in states 0, 3 and 4 and opens syncDialog through
                            // startSyncData.
                            if (workState == 0 || workState == 3 || workState == 4) {
                                startSyncData();
                            } else {
                                DialogUtils.showToast(this, getResources().getString(R.string.device_is_busy));
                            }
                            
                        }
                    }
                }
            } else {
                // 0.通知服务断开连接
                if(workTask != null) {
                    // A failed work-state query drops the task and the link, so the next operation
                    // reconnects through onMessage.
                    workTask.release();
                    workTask = null;
                }
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, getResources().getString(R.string.connect_blue_failed));
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
            }
            break;
        case 30009:
            Logger.info(TAG, "同步用户信息------------------："+ message.arg1);
            // User info accepted: only the start operation goes on, sending the measure plan after
            // 50 ms, and its reply is 30010.
            if (message.arg1 == 1) {
                if(operationType == 1){
                    btnMeasure.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // The value named propreTime comes from an integer resource and is
                            // sent after the plan fields.
                            int propreTime = getResources().getInteger(R.integer.dynamic_measure_propre_time);
                            workTask.sendMeasurePlan(userInfo.getAccount(), nightStartHour,nightStartMinute,dayStartHour,dayStartMinute,nightInterval,dayInterval,propreTime);
                        }
                    }, 50L);
                
                }
                
            } else {
                // Rejected user info ends the sequence, drops the connection and closes the
                // loading dialog.
                if(workTask != null) {
                    workTask.release();
                    workTask = null;
                }
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
                DialogUtils.dismissLoadingDialog();
            }
            break;
        case 30010:
            Logger.info(TAG, " 模式发送状态："+ message.arg1);
            if (message.arg1 == 1) {
                // 3.开始测量
                if (measureTask != null) {
                    measureTask.release();
                    measureTask = null;
                }
                // measureNumber is the start time in milliseconds followed by
                // NetworkUtils.generateRandomString(7). saveNewMeasure reuses both values, so they must be
                // set before the start reply arrives.
                measureStartTime = System.currentTimeMillis();
                measureNumber = measureStartTime + NetworkUtils.generateRandomString(7);
                measureTask = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                // The tag is the calibration bptag followed by bptagNumber padded to two digits:
                // tag A with number 5 gives A05.
                StringBuffer measureTag = new StringBuffer(CaliValueHolder.getInstance().getCaliValue().getBptag()).append(
                        String.format("%02d", CaliValueHolder.getInstance().getCaliValue().getBptagNumber()));
                btnMeasure.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The device's answer to this start command arrives as 30014.
                        measureTask.startMeasure(3, measureNumber, measureTag.toString(), 0, 0);
                    }
                }, 50L);
                
            } else {
                // On rejection the connection flag is cleared and the link closed, so the next
                // start reconnects.
                if(syncTask != null) {
                    syncTask.release();
                    syncTask = null;
                }
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
                DialogUtils.dismissLoadingDialog();
            }
            break;
        case 30014:
            // The device accepted the start: saveNewMeasure stores the record locally and uploads
            // it.
            if (message.arg1 > 0) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, getResources().getString(R.string.start_measurement));
                saveNewMeasure();
            } else {
                // A failed start releases workTask and drops the link, so a later attempt begins
                // from a fresh connection.
                if(workTask != null) {
                    workTask.release();
                    workTask = null;
                }
                DialogUtils.dismissLoadingDialog();
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
            }
            break;
        case 40001:
            // Sync-state reply from syncTask: 1 means nothing to sync, 2 fetches results after 200
            // ms, other positive values mean busy, and zero or below is failure.
            Logger.info(TAG, "获取数据同步状态："+message.arg1);
            if (message.arg1 > 0) {
                if (message.arg1 == 1) {
                    btnSyncData.setEnabled(true);
                    ivRotate.clearAnimation();
                    // syncStatus 2 marks a sync that ended without new data, so the dialog button
                    // then reads public_sure and only closes.
                    syncStatus = 2;
                    btnSyncData.setText(R.string.public_sure);
                    tvSyncState.setText(R.string.not_data_has_sync);
                } else {
                    if (message.arg1 == 2) {
                        btnSync.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                syncTask.startSyncResult(userInfo.getPid() + "");
                            }
                        }, 200L);
                        
                    } else {
                        btnSyncData.setEnabled(true);
                        ivRotate.clearAnimation();
                        syncStatus = 2;
                        btnSyncData.setText(R.string.public_sure);
                        tvSyncState.setText(R.string.device_is_busy);
                    }
                }
            } else {
                btnSyncData.setEnabled(true);
                ivRotate.clearAnimation();
                syncStatus = 2;
                btnSyncData.setText(R.string.public_sure);
                tvSyncState.setText(R.string.sync_fail);
                app.getDeviceConnection().disconnectDevice();
                DeviceInfo.getInstance().setConnectState(false);
            }
            
            break;
            
        case 40002:
            // Only failure is handled here; on success the button is enabled and the dialog keeps
            // spinning until 40005.
            btnSyncData.setEnabled(true);
            if(message.arg1 != 1) {
                ivRotate.clearAnimation();
                syncStatus = 2;
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
                tvSyncState.setText(R.string.sync_fail);
                btnSyncData.setText(R.string.public_sure);
            }
            break;
        case 40005:
            // Final sync reply; syncTask is released in both outcomes, and syncStatus 1 marks
            // success.
            btnSyncData.setEnabled(true);
            if(syncTask != null) {
                syncTask.release();
                syncTask = null;
            }
            if(message.arg1 == 1) {
                ivRotate.clearAnimation();
                syncStatus = 1;
                btnSyncData.setText(R.string.public_sure);
                tvSyncState.setText(R.string.sync_success);
                // 上传尚未上传的记录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<DynamicMeasureTable> noUpload = DynamicMeasureTable.findItemNotUploadAndSecond();
                        for (DynamicMeasureTable dynamicMeasureTable : noUpload) {
                            DynamicMeasureUploader uploader = new DynamicMeasureUploader(dynamicMeasureTable);
                            uploader.upload();
                        }
                    }
                }).start();
            } else {
                ivRotate.clearAnimation();
                syncStatus = 2;
                btnSyncData.setText(R.string.public_sure);
                tvSyncState.setText(R.string.sync_fail);
                DeviceInfo.getInstance().setConnectState(false);
                app.getDeviceConnection().disconnectDevice();
            }
            break;
        default:
            break;
        }
        // Returning false lets Handler go on to its own handleMessage, which does nothing for a
        // Handler built only from a callback.
        return false;
    }

    
    /**
     * @desc 开始进行数据同步
     * @return void
     */
    private void startSync() {
        // operationType is set before either branch, so the later 30008 reply, sent directly or
        // after a reconnect through onMessage, takes the sync path.
        operationType = 2;
        if (DeviceInfo.getInstance().isConnectState()) {
            // 1.查询设备当前工作状态
            DialogUtils.showLoadingDialog(this, getResources().getString(R.string.public_wait));
            if (workTask != null) {
                workTask.release();
                workTask = null;
            }
            workTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
            workTask.requestWorkStatus();

        } else {
            // 重新连接设备
            DialogUtils.showLoadingDialog(this, getResources().getString(R.string.public_wait));
            // The link is dropped and rebuilt; onMessage then sends the work-state query once the
            // connection succeeds.
            app.getDeviceConnection().disconnectDevice();
            app.getDeviceConnection().connect(DeviceInfo.getInstance().getDeviceMAC(), true);
        }
    }
    
    
    /**
     * @desc 同步新生成的测量记录
     * @return void
     */
    private void saveNewMeasure()
    {
        // Sync and measure tasks are released because the start sequence has ended; workTask is
        // kept.
        if(syncTask != null) {
            syncTask.release();
            syncTask = null;
        }
        if(measureTask != null) {
            measureTask.release();
            measureTask = null;
        }
        // The planned stop is start plus one day, the same span that loadMeasureList uses to close
        // old open records.
        long stopTime = measureStartTime + DateUtils.DAY_IN_MILLIS;
        
        
        DynamicMeasureTable measure = new DynamicMeasureTable();
        // measureNumber and measureStartTime are the values set in the 30010 step.
        measure.setMeaNumber(measureNumber);
        measure.setMeaUserPid(userInfo.getPid() +"");
        measure.setStartTime(measureStartTime);
        measure.setStopTime(stopTime);
        ChangeCaliValueBean caliValue = CaliValueHolder.getInstance().getCaliValue();
        measure.setCid(caliValue.getCid());
        measure.setCaliSys(caliValue.getSys());
        measure.setCaliDia(caliValue.getDia());
        measure.setCaliTag(caliValue.getBptag());
        // A new record starts open, unsynced, not uploaded and not parsed, so a tap on it shows
        // measureDialog until it is stopped.
        measure.setMeasureStop(false);
        measure.setSyncState(DynamicMeasureTable.SYNC_STATE_NOT_SYNC);
        measure.setUpload(false);
        measure.setAlwaysParse(false);
        // Data source: 410 for DEVICE_D1, and 412 for DEVICE_H1 and for any other type.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1){
            measure.setDataSource(412);
        }else if(DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1){
            measure.setDataSource(410);
        }else{
            measure.setDataSource(412);
        }
        // Period strings keep the hour unpadded and the minute at two digits: with the defaults,
        // dperiod is 7:00-22:00 and nperiod is 22:00-7:00.
        StringBuffer dperiod = new StringBuffer();
        dperiod.append(dayStartHour).append(":").append(String.format(Locale.getDefault(),"%02d", dayStartMinute)).append("-").append(nightStartHour).append(":").append(String.format(Locale.getDefault(),"%02d", nightStartMinute));
        measure.setDperiod(dperiod.toString());
        measure.setDinterval(dayInterval);
        StringBuffer nperiod = new StringBuffer();
        nperiod.append(nightStartHour).append(":").append(String.format(Locale.getDefault(),"%02d", nightStartMinute)).append("-").append(dayStartHour).append(":").append(String.format(Locale.getDefault(),"%02d", dayStartMinute));
        measure.setNperiod(nperiod.toString());
        measure.setNinterval(nightInterval);
        // The record is stored first, then refreshList reloads the list and upload is called
        // directly from here.
        DynamicMeasureTable.insertOrUpdate(measure);
        refreshList();
        DynamicMeasureUploader uploader = new DynamicMeasureUploader(measure);
        uploader.upload();
        
    }

    /**
     * on calibration result
     * @param code
     * @param bpTag
     * @param bean
     */
    @Override
    public void onCalibrationResult(int code, int bpTag, ChangeCaliValueBean bean) {
        // Code 0 goes on to check bpTag; any other code shows the message ResponseMessages maps
        // for it.
        if (code == 0) {
            // With bpTag 1, the values go to CaliValueHolder for later steps (the 30010 tag, the
            // saved record, the 20014 resend), then the work state is queried, after a reconnect
            // if the connection flag is cleared.
            if (bpTag == 1) {
                //2.发送校正数据到设备
                CaliValueHolder.getInstance().setCaliIndex(9);
                CaliValueHolder.getInstance().setCaliValue(bean);
                if(DeviceInfo.getInstance().isConnectState()) {
                    // 1.查询设备当前工作状态
                    if(workTask != null) {
                        workTask.release();
                        workTask = null;
                    }
                    workTask = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                    workTask.requestWorkStatus();
                }else {
                    app.getDeviceConnection().disconnectDevice();
                    app.getDeviceConnection().connect(DeviceInfo.getInstance().getDeviceMAC(), true);
                }
                
            } else if (bpTag == 0) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showToast(this, getResources().getString(R.string.in_parameter_calculation));
            } else {
                DialogUtils.dismissLoadingDialog();
                CaliValueHolder.getInstance().setCaliIndex(3);
                DialogUtils.showToast(this, getString(R.string.please_go_to_calibrate_first));
            }
            
        } else {
            DialogUtils.dismissLoadingDialog();
            DialogUtils.showToast(this, ResponseMessages.getErrorMessage(code, ""));
        }
        
    }
    
    private void initSyncDialog() {
        syncDialog = new BigBaseDialog(this);
        syncDialog.setContentView(R.layout.dialog_sync_state1);
        syncDialog.enableBackCancel();
        // The rotating icon is looked up in the content layout, and the loaded animation is reused
        // for every sync started by startSyncData.
        ivRotate = (ImageView) syncDialog.getContentLayout().findViewById(R.id.iv_rotate);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        tvSyncState = (TextView) syncDialog.findViewById(R.id.tv_state);
        btnSyncData = (Button) syncDialog.findViewById(R.id.btn_sync_data);
        btnSyncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同步进行中时取消同步
                if (syncStatus == 0) {
                    if(syncTask != null) {
                        syncTask.stopSync();
                    }
                }
                // Whatever the state, the task is then released and the list reloaded, so the
                // button serves both as cancel during sync and as close afterwards.
                if (syncTask != null) {
                    syncTask.release();
                    syncTask = null;
                }
                refreshList();
                if (syncDialog.isShowing()) {
                    ivRotate.clearAnimation();
                    syncDialog.dismiss();
                }
                
            }
        });
    }

    /**
     * @desc 显示同步对话框并开始同步
     * @return void
     */
    private void startSyncData() {
        // syncStatus 0 marks a sync in progress; the button stays disabled until a later sync
        // reply enables it.
        syncStatus = 0;
        btnSyncData.setEnabled(false);
        btnSyncData.setText(R.string.cancel);
        tvSyncState.setText(R.string.sync_data_ing);
        // The animation and the dialog start together, but only when the dialog is not already
        // shown.
        if(!syncDialog.isShowing()) {
            ivRotate.startAnimation(rotateAnim);
            Logger.info(TAG, "开始动画");
            syncDialog.show();
        }
        if(syncTask != null) {
            syncTask.release();
            syncTask = null;
        }
        syncTask = new FileSyncManager(this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
        // The sync-state reply comes back as 40001 in handleMessage.
        syncTask.requestSyncState(userInfo.getPid() +"");
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
        case REQUEST_CODE_SYNC:
            // Only REQUEST_CODE_SYNC leads to an action; other codes are ignored.
            startSync();
            break;
        default:
            break;
        }
        
    }

    /**
     * A denied permission leaves the screen unchanged, and no sync starts.
     */
    @Override
    public void onDenied(int requestCode) {
        
    }

    /**
     * @desc 刷新列表
     */
    private void refreshList() {
        // The worker thread only posts back to the UI thread, so the reset and reload below run
        // there, alongside handleMessage and the click handlers.
        new Thread(new Runnable(){
            @Override
            public void run() {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        pageOffset = 0;
                        measureList.clear();
                        loadMeasureList();
                        testResultAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by one before indexing measureList, so position 1 maps to the
        // first record.
        selectedMeasure = measureList.get(position - 1);
        // Open recordings show their details. Finished ones need a prior sync before any report
        // can open; otherwise synchronize_first is shown.
        if(!selectedMeasure.isMeasureStop()) {
            showMeasureInfo();
            measureDialog.show();
        } else {
            if (selectedMeasure.getSyncState() != DynamicMeasureTable.SYNC_STATE_NOT_SYNC) {
                // A record already parsed opens its report at once. Otherwise the file
                // save_measure_data_path/meaId/meaNum.txt is handed to DynamicFileParser, and
                // onParsed reloads the list.
                if (selectedMeasure.isAlwaysParse()) {
                    openReport(selectedMeasure);
                } else {
                    DialogUtils.showLoadingDialog(DynamicMeasureActivity.this, getResources().getString(R.string.public_wait));
                    SyncFileBean syncFile = new SyncFileBean(selectedMeasure.getMeaUserPid(), selectedMeasure.getMeaNumber());
                    String filePath = getString(R.string.save_measure_data_path) + "/" + syncFile.getMeaId() + "/";
                    String fullName = syncFile.getMeaNum() + ".txt";
                    DynamicFileParser fileParse = new DynamicFileParser(filePath + fullName, syncFile, DynamicMeasureActivity.this);
                    fileParse.execute();
                }
            } else {
                DialogUtils.showToast(this, getResources().getString(R.string.synchronize_first));
            }
        }
    }

    /**
     * @desc 蓝牙连接结果
     */
    @Override
    public void onMessage(Message msg) {
        // 100003 is the result of a connect call; it is ignored unless the screen is resumed.
        switch (msg.what) {
        case 100003:
            if (isResumed) {
                // On success a fresh work-state query goes out, and the operationType left by the
                // button that started the reconnect decides the next step in 30008.
                if (msg.arg1 == 1) {
                    DeviceInfo.getInstance().setConnectState(true);
                    if(workTask != null){
                        workTask.release();
                        workTask = null;
                    }
                    workTask = new CalibrationSyncManager(DynamicMeasureActivity.this, app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                    workTask.requestWorkStatus();
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DeviceInfo.getInstance().setConnectState(false);
                    DialogUtils.showToast(this, getResources().getString(R.string.connect_blue_failed));
                }
            }
            break;

        default:
            break;
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        // Connection results that arrive after this point are dropped by onMessage until onResume
        // sets the flag again.
        isResumed = false;
    }
}
