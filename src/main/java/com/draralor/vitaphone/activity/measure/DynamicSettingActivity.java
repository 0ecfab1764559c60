/*
 * Lets the user pick a night window and day and night sampling intervals, then starts a continuous
 * measurement on the paired Bluetooth device and records it as a DynamicMeasureTable row. Wheel
 * dialogs edit the fields, and the create button shows a summary built from them. Confirming
 * requests the device work status at once, or connects first and requests it from onMessage.
 * handleMessage then moves forward on result codes: work state 0 sends the plan, a 30010 success
 * sends user info, a 30009 success starts a MeasureHandler, and a confirmed start saves the row
 * and shows the success dialog. Failed results drop the link.
 */
package com.draralor.vitaphone.activity.measure;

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
import com.draralor.vitaphone.bean.DeviceWorkInfo;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.EmptyDialog;
import com.draralor.vitaphone.dialog.WheelDialog;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.MeasureKeys;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.views.wheel.ArrayWheelAdapter;
import com.draralor.vitaphone.views.wheel.ScreenSize;
import com.draralor.vitaphone.views.wheel.WheelView;
import com.bravitec.app.support.Logger;

import java.util.Locale;

/**
 * Serves as its own click listener, Bluetooth listener and Handler callback, so UI events, link
 * state and command results all arrive in this one object and share its fields.
 */
public class DynamicSettingActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener, BluetoothConnection.BluetoothCallback {

    private static final String TAG = DynamicSettingActivity.class.getSimpleName();
    /**
     * Choices for the day and night interval wheels. Their lengths (5 and 3) match the visible row
     * counts set in showIntervalPicker. Every entry must parse as an int, because the submit
     * handler runs Integer.parseInt on the chosen one.
     */
    private String[] dayIntervalItems;
    private String[] nightIntervalItems;
    private WheelDialog intervalDialog;
    /**
     * Last string picked in either interval dialog. The int fields below are what the rest of the
     * class reads.
     */
    private String selectedInterval;

    /**
     * The night window defaults to 20:00 to 07:00, and the day window is its complement. The time
     * picker only changes the hours, so the minute fields keep 0 here and every time label is
     * written with ":00".
     */
    private int startHour = 20;
    private int startMinute = 0;
    private int stopHour = 7;
    private int stopMinute = 0;
    /**
     * Each default must appear in the matching item array, or the interval picker opens on the
     * first item instead.
     */
    private int nightInterval = 60;
    private int dayInterval = 20;

    private TextView tvNightInterval;
    private TextView tvDayInterval;
    private String[] hourItems;
    private WheelDialog timeDialog;
    private TextView tvStartTime;
    private TextView tvStopTime;
    private TextView tvDayTime;
    private TextView tvDayIntervalTime;
    private TextView tvNightTime;
    private TextView tvNightIntervalTime;

    private TextView tvDayStart;
    private TextView tvDayStop;
    /**
     * settingDialog shows the summary before submit, and successDialog is shown once the device
     * confirms the measurement started.
     */
    private EmptyDialog settingDialog;
    private EmptyDialog successDialog;
    private VitaPhoneApplication app;
    /**
     * Sends the work-status, plan, user-info and calibration commands, and posts their results to
     * handler.
     */
    private CalibrationSyncManager syncManager;
    /**
     * pid and accountId are cached as strings from the user in initData and used for the table row
     * and the plan.
     */
    private String pid;
    /**
     * Set inside the delayed 30009 step, just before the start command, and later used as the
     * row's start time and in its file name.
     */
    private long startTime;
    private String accountId;
    /**
     * Lives from the 30009 step until the next 20014 result or onDestroy. It is released before
     * any replacement, so only one instance exists at a time.
     */
    private MeasureHandler measureHandler;
    /**
     * stopTime holds the generated measurement id (start millis followed by
     * generateRandomString(7)). The same id is passed to MeasureHandler.startMeasure and to the
     * table row.
     */
    private String stopTime;
    private UserInfo user;

    /**
     * Builds and saves the record of a newly started continuous measurement. From its parameters
     * only pid, measureId and date are read. The calibration id, values and tag are read again
     * from CaliValueHolder. The row starts with stop time 0, not stopped, not synced and not
     * uploaded.
     */
    private void insertMeasureTable(String pid, String measureId, long date, int gxya, int gxyb, int type, String caliTag, String caliId) {
        DynamicMeasureTable measureTable = new DynamicMeasureTable();
        measureTable.setMeaNumber(measureId);
        measureTable.setMeaUserPid(pid);
        measureTable.setStartTime(date);
        measureTable.setStopTime(0);
        ChangeCaliValueBean valueBean = CaliValueHolder.getInstance().getCaliValue();
        measureTable.setCid(valueBean.getCid());
        measureTable.setCaliSys(valueBean.getSys());
        measureTable.setCaliDia(valueBean.getDia());
        long endTime = date + 24 * 60 * 60 * 1000;
        measureTable.setCaliTag(valueBean.getBptag());
        measureTable.setMeasureStop(false);
        measureTable.setSyncState(DynamicMeasureTable.SYNC_STATE_NOT_SYNC);
        measureTable.setUpload(false);
        measureTable.setSynfile(1);
        measureTable.setAccount(app.getUserInfo().getAccount());
        measureTable.setAlwaysParse(false);
        measureTable.setGetTime("");
        // The device type picks both the key model and, below, the data source. Both stay 0 for
        // any type other than H1 or D1.
        int deviceType = 0;


        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            deviceType = MeasureKeys.MODEL_T12;
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            deviceType = MeasureKeys.MODEL_T10;

        }
        String prefix = MeasureKeys.getMeasureKeyPrefix(deviceType, MeasureKeys.MEASURE_DYNA);

        // The path joins the configured save directory, the account folder, the key prefix and the
        // start millis. For example, account 42 and date 1000 give <dir>42/<prefix>1000.zip.
        measureTable.setMeaFilePath(getResources().getString(R.string.save_measure_data_path) + accountId + "/" + prefix + date + ".zip");
        StringBuffer buffer = new StringBuffer();
        // Stored periods use unpadded hours and two-digit minutes. The day runs from night stop to
        // night start, so the defaults store 7:00-20:00 for day and 20:00-7:00 for night.
        buffer.append(stopHour).append(":").append(String.format(Locale.getDefault(), "%02d", stopMinute)).append("-").append(startHour).append(":").append(String.format(Locale.getDefault(), "%02d", startMinute));
        measureTable.setDperiod(buffer.toString());
        measureTable.setDinterval(dayInterval);
        buffer = new StringBuffer();
        buffer.append(startHour).append(":").append(String.format(Locale.getDefault(), "%02d", startMinute)).append("-").append(stopHour).append(":").append(String.format(Locale.getDefault(), "%02d", stopMinute));
        measureTable.setNperiod(buffer.toString());
        measureTable.setNinterval(nightInterval);
        int dataSource = 0;
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            dataSource = 0x019C;
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            dataSource = 0x019A;
        }
        measureTable.setDataSource(dataSource);

        DynamicMeasureTable.insertOrUpdate(measureTable);

    }

    /**
     * Opens the hour wheel for the night start (type 1) or the night stop (any other type). The
     * wheel index equals the hour because hourItems lists 00 to 23 in order, so
     * setCurrentItem(startHour) preselects the current value. Listeners are set again on each
     * opening. setOnClickListener replaces the previous listener, so a submit handler captured
     * with an older type no longer fires.
     */
    private void showTimePicker(final int type) {

        final WheelView wheelView = (WheelView) timeDialog.getContentLayout().findViewById(R.id.height);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(true);

        ScreenSize screenSize = new ScreenSize(this);
        // Text size scales with screen width, three units per hundred of width, and the selected
        // row is three larger.
        wheelView.textSize = screenSize.getWidth() / 100 * 3;
        wheelView.selectedTextSize = wheelView.textSize + 3;
        wheelView.setAdapter(new ArrayWheelAdapter<String>(hourItems));
        wheelView.setCurrentItem(type == 1 ? startHour : stopHour);

        timeDialog.show();
        Button cancelButton = (Button) timeDialog.getContentLayout().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.cancel();
            }
        });
        Button submitButton = (Button) timeDialog.getContentLayout().findViewById(R.id.btn_submit);
        TextView textTitle = (TextView) timeDialog.getContentLayout().findViewById(R.id.tv_title);
        if (type == 1) {
            textTitle.setText(R.string.please_choose_sts);
        } else {
            textTitle.setText(R.string.please_choose_ets);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.cancel();
                StringBuffer buffer = new StringBuffer();
                // Only the hour is stored, and the label always shows ":00". Night start also
                // becomes the shown day end, and night stop the shown day start, keeping the two
                // windows complementary on screen.
                if (type == 1) {
                    startHour = wheelView.getCurrentItem();
                    buffer.append(hourItems[startHour]).append(":00");
                    tvStartTime.setText(buffer.toString());
                    tvStartTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    tvDayStop.setText(buffer.toString());
                } else {
                    stopHour = wheelView.getCurrentItem();
                    buffer.append(hourItems[stopHour]).append(":00");
                    tvStopTime.setText(buffer.toString());
                    tvStopTime.setTextColor(getResources().getColor(R.color.text_color_3));
                    tvDayStart.setText(buffer.toString());
                }
            }
        });


    }

    /**
     * Type 1 edits the night interval and type 2 the day interval. The wheel shows as many rows as
     * its list has entries. The current value is found by string match, e.g. dayInterval 20
     * matches "20" at index 2. A value not in the list leaves the index at the list length, which
     * the check below turns into 0.
     */
    private void showIntervalPicker(final int type) {
        final WheelView wheelView = (WheelView) intervalDialog.getContentLayout().findViewById(R.id.height);
        if (type == 1) {
            wheelView.setVisibleItems(3);
        } else {
            wheelView.setVisibleItems(5);
        }
        wheelView.setCyclic(true);

        ScreenSize screenSize = new ScreenSize(this);
        wheelView.textSize = screenSize.getWidth() / 100 * 3;
        wheelView.selectedTextSize = wheelView.textSize + 3;
        if (type == 1) {
            wheelView.setAdapter(new ArrayWheelAdapter<String>(nightIntervalItems));
        } else {
            wheelView.setAdapter(new ArrayWheelAdapter<String>(dayIntervalItems));
        }

        int index;
        if (type == 2) {
            String interval = "" + dayInterval;
            for (index = 0; index < dayIntervalItems.length; index++) {
                if (dayIntervalItems[index].equals(interval)) {
                    break;
                }
            }
        } else {
            String interval = "" + nightInterval;
            for (index = 0; index < nightIntervalItems.length; index++) {
                if (nightIntervalItems[index].equals(interval)) {
                    break;
                }
            }
        }
        // not found in the shown list: fall back to the first item
        if ((type == 2 && index == dayIntervalItems.length) || (type != 2 && index == nightIntervalItems.length)) {
            index = 0;
        }

        wheelView.setCurrentItem(index);

        intervalDialog.show();
        Button cancelButton = (Button) intervalDialog.getContentLayout().findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intervalDialog.cancel();
            }
        });
        Button submitButton = (Button) intervalDialog.getContentLayout().findViewById(R.id.btn_submit);
        TextView textTitle = (TextView) intervalDialog.getContentLayout().findViewById(R.id.tv_title);
        if (type == 1) {
            textTitle.setText(R.string.measure_step_in_sleep);
        } else {
            textTitle.setText(R.string.measure_step_in_day);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intervalDialog.cancel();
                if (type == 1) {
                    selectedInterval = nightIntervalItems[wheelView.getCurrentItem()];
                    tvNightInterval.setText(String.valueOf(selectedInterval));
                    // Parsing relies on every list entry being a plain integer string. A
                    // non-numeric entry would throw NumberFormatException here.
                    nightInterval = Integer.parseInt(selectedInterval);
                    tvNightInterval.setTextColor(getResources().getColor(R.color.text_color_3));
                } else {
                    selectedInterval = dayIntervalItems[wheelView.getCurrentItem()];
                    tvDayInterval.setText(String.valueOf(selectedInterval));
                    dayInterval = Integer.parseInt(selectedInterval);
                }
            }
        });
    }


    /**
     * initData runs before initViews, so the user, Bluetooth callback and sync manager exist
     * before any view can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dynamic);
        initData();
        initViews();
    }

    /**
     * Caches the user ids and creates the result Handler. It then registers for Bluetooth events,
     * which onDestroy undoes, and points syncManager's results at handler so they come back
     * through handleMessage. The three item arrays are also filled here, before any picker can
     * open.
     */
    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        user = app.getUserInfo();
        accountId = "" + user.getAccount();
        pid = "" + user.getPid();
        // Handler(Callback) binds to the looper of the creating thread, here the main thread. So
        // handleMessage runs on the UI thread and may touch views and dialogs directly.
        handler = new Handler(this);
        app = (VitaPhoneApplication) getApplication();
        app.getDeviceConnection().getBluetoothHandler().addListener(this);
        syncManager = new CalibrationSyncManager(this, app.getDeviceConnection().getBluetoothHandler());
        syncManager.setResultHandler(handler);
        dayIntervalItems = new String[]{"5", "15", "20", "30", "60"};
        nightIntervalItems = new String[]{"15", "30", "60"};
        // Index i holds i as two digits, which lets the time picker map a wheel position straight
        // to an hour.
        hourItems = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17",
                "18", "19", "20", "21", "22", "23"};
    }

    /**
     * Fills the time, interval and day-window labels from the default fields and wires clicks to
     * onClick. initDialogs runs first, so the summary labels exist before refreshSettingDialog can
     * be reached. The two wheel dialogs share one layout and are built before any label click can
     * open them.
     */
    private void initViews() {

        initDialogs();
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvStopTime = (TextView) findViewById(R.id.tv_stop_time);
        tvNightInterval = (TextView) findViewById(R.id.tv_night_interval);
        tvDayInterval = (TextView) findViewById(R.id.tv_day_interval);
        tvDayStart = (TextView) findViewById(R.id.tv_day_start);
        tvDayStop = (TextView) findViewById(R.id.tv_day_stop);
        String startHourString;
        // Two-digit hours for display, e.g. 7 becomes "07" and 20 stays "20".
        if (startHour > 9) {
            startHourString = "" + startHour;
        } else {
            startHourString = "0" + startHour;
        }
        String stopHourString;
        if (stopHour > 9) {
            stopHourString = "" + stopHour;
        } else {
            stopHourString = "0" + stopHour;
        }

        tvDayInterval.setText(String.valueOf(dayInterval));
        tvNightInterval.setText(String.valueOf(nightInterval));

        StringBuffer buffer = new StringBuffer();
        buffer.append(startHourString).append(":00");
        tvStartTime.setText(buffer.toString());

        buffer = new StringBuffer();
        buffer.append(stopHourString).append(":00");
        tvStopTime.setText(buffer.toString());
        buffer = new StringBuffer();
        // The day window is shown as night stop to night start, the reverse of the night window.
        buffer.append(stopHourString).append(":00");
        tvDayStart.setText(buffer.toString());

        buffer = new StringBuffer();
        buffer.append(startHourString).append(":00");
        tvDayStop.setText(buffer.toString());


        tvStartTime.setOnClickListener(this);
        tvStopTime.setOnClickListener(this);
        tvNightInterval.setOnClickListener(this);
        tvDayInterval.setOnClickListener(this);

        intervalDialog = new WheelDialog(this);
        intervalDialog.setContentView(R.layout.show_height);

        timeDialog = new WheelDialog(this);
        timeDialog.setContentView(R.layout.show_height);

        findViewById(R.id.btn_create).setOnClickListener(this);


    }

    /**
     * Shared by syncManager and every MeasureHandler, so all command results in the start sequence
     * reach handleMessage.
     */
    private Handler handler;

    /**
     * Final step once the device confirms the measurement. It logs the start time, saves the table
     * row keyed by the id in stopTime, then swaps the summary dialog for the success dialog. It is
     * reached from a 20014 result of 1 or a positive 30014 result.
     */
    private void onStartContinuousMeasure() {
        Logger.info(TAG, "开始时间：" + DateUtil.formatDateTime(startTime, "yyyy-MM-dd HH:mm:ss"));
        ChangeCaliValueBean valueBean = CaliValueHolder.getInstance().getCaliValue();
        insertMeasureTable(pid, stopTime, startTime, valueBean.getSys(), valueBean.getDia(), 0, valueBean.getBptag(), valueBean.getIde());
        if (settingDialog != null && settingDialog.isShowing())
            settingDialog.dismiss();
        if (successDialog != null && !successDialog.isShowing())
            successDialog.show();
    }

    /**
     * Builds the summary dialog, whose cancel, close and submit views route to onClick, and the
     * success dialog, which back can close and whose two buttons finish the activity. The summary
     * labels are looked up once here and filled later by refreshSettingDialog.
     */
    private void initDialogs() {
        settingDialog = new EmptyDialog(this);
        settingDialog.setContentView(R.layout.dialog_act_measure_setting);

        tvDayTime = (TextView) settingDialog.findViewById(R.id.tv_day_time);
        tvDayIntervalTime = (TextView) settingDialog.findViewById(R.id.tv_day_interval_time);
        tvNightTime = (TextView) settingDialog.findViewById(R.id.tv_night_time);
        tvNightIntervalTime = (TextView) settingDialog.findViewById(R.id.tv_night_interval_time);

        settingDialog.findViewById(R.id.bd_btn_cancel).setOnClickListener(this);
        settingDialog.findViewById(R.id.btn_submit).setOnClickListener(this);
        settingDialog.findViewById(R.id.ll_cancel).setOnClickListener(this);


        successDialog = new EmptyDialog(this);
        successDialog.setContentView(R.layout.dialog_open_act_measure_success);
        successDialog.enableBackCancel();
        successDialog.findContentViewById(R.id.iv_cancel).setOnClickListener(this);
        successDialog.findContentViewById(R.id.tv_finish).setOnClickListener(this);
    }

    /**
     * Rebuilds the summary text from the current fields each time the create button is pressed, so
     * it reflects the latest picker choices. Hours are unpadded and minutes padded to two digits,
     * matching the period strings stored in the table.
     */
    private void refreshSettingDialog() {
        String start;
        if (startMinute < 10) {

            start = startHour + ":0" + startMinute;
        } else {
            start = startHour + ":" + startMinute;
        }
        String stop;
        if (stopMinute < 10) {
            stop = stopHour + ":0" + stopMinute;
        } else {
            stop = stopHour + ":" + stopMinute;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(stop).append("-").append(start);
        tvDayTime.setText(buffer.toString());
        buffer = new StringBuffer();
        buffer.append(start).append("-").append(stop);
        tvNightTime.setText(buffer.toString());
        tvDayIntervalTime.setText(String.valueOf(dayInterval));
        tvNightIntervalTime.setText(String.valueOf(nightInterval));


    }


    /**
     * Bluetooth callback that handles only code 100003, the link state. An arg1 of 0 closes the
     * loading dialog, shows a reconnect toast and marks the device disconnected. Any other arg1
     * marks it connected, gives syncManager the current command sender and requests the work
     * status, the same step the submit button takes when already connected.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {

            case 100003:
                if (msg.arg1 == 0) {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(this, getString(R.string.blutetooth_disconnect_please_reconnect));
                    DeviceInfo.getInstance().setConnectState(false);
                    break;
                }
                DeviceInfo.getInstance().setConnectState(true);
                syncManager.setCommandSender(app.getDeviceConnection().getDeviceCommands());
                syncManager.requestWorkStatus();
                break;
        }
    }

    /**
     * Moves the start sequence forward one result code at a time, with arg1 carrying the outcome.
     * Steps that send the next command post it 50 ms later through a view instead of sending from
     * within this callback. Always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 20014:

                // The MeasureHandler is released on every 20014 result, success or not, so each
                // one serves a single start attempt.
                if (measureHandler != null) {
                    measureHandler.release();
                    measureHandler = null;
                }

                if (msg.arg1 > 0) {
                    // A value of 1 ends the sequence successfully. Any larger value sends the
                    // stored calibration values with a fresh command sender, and the loading
                    // dialog stays open.
                    if (msg.arg1 == 1) {
                        DialogUtils.dismissLoadingDialog();
                        onStartContinuousMeasure();
                    } else {
                        syncManager.setCommandSender(app.getDeviceConnection().getDeviceCommands());
                        syncManager.sendCaliValues(CaliValueHolder.getInstance().getCaliValue());
                    }

                } else {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(this, getString(R.string.set_failed_please_reset));
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                }


                break;
            case 30008:
                if (msg.arg1 > 0) {
                    // A positive 30008 result carries a DeviceWorkInfo. States 5 and 3 stop the
                    // sequence with a toast that starts with the session id. Only state 0 goes on
                    // to send the plan, and any other state is reported as busy.
                    DeviceWorkInfo bean = (DeviceWorkInfo) msg.obj;
                    int state = bean.getState();
                    if (state == 5) {
                        DialogUtils.dismissLoadingDialog();
                        String session = bean.getContinuousMeaId();
                        if (accountId.equalsIgnoreCase(session)) {
                            DialogUtils.showToast(this, session + getString(R.string.user_is_continue_measure));
                        } else {
                            DialogUtils.showToast(this, session + getString(R.string.user_is_continue_measure));
                        }


                    } else if (state == 3) {
                        DialogUtils.dismissLoadingDialog();
                        String session = bean.getContinuousMeaId();
                        if (accountId.equalsIgnoreCase(session)) {
                            DialogUtils.showToast(this, session + getString(R.string.getSuser_is_dynamic_measure));
                        } else {
                            DialogUtils.showToast(this, session + getString(R.string.getSuser_is_dynamic_measure));
                        }
                    } else if (state == 0) {
                        Logger.info(TAG, "账号：" + accountId + "," + startHour + ":" + startMinute + "," + stopHour + ":" + stopMinute + "-" + nightInterval + "-" + dayInterval);
                        tvDayInterval.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The plan carries the account, the night window, both intervals
                                // and a time read from the dynamic_measure_propre_time integer
                                // resource. The values are read when the runnable runs, 50 ms
                                // after the result.
                                int time = getResources().getInteger(R.integer.dynamic_measure_propre_time);
                                syncManager.sendMeasurePlan(accountId, startHour, startMinute, stopHour, stopMinute, nightInterval, dayInterval, time);
                            }
                        }, 50);
                    } else {
                        DialogUtils.dismissLoadingDialog();
                        DialogUtils.showToast(this, getString(R.string.system_is_busy_please_wait));
                    }
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(this, getString(R.string.set_failed_please_reset));
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                }

                break;
            case 30010:
                Logger.info(TAG, " 模式发送状态：" + msg.arg1);
                // Only exactly 1 counts as success here. Surname and first name are joined with no
                // separator and sent with the account as a string.
                if (msg.arg1 == 1) {
                    tvDayInterval.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncManager.sendUserInfo(user.getSurname() + user.getFirstname(), "" + user.getAccount());

                        }
                    }, 50);
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                    DialogUtils.showToast(this, getString(R.string.set_failed_please_reset));
                }
                break;
            case 30014:

                if (msg.arg1 > 0) {
                    DialogUtils.dismissLoadingDialog();
                    onStartContinuousMeasure();
                } else {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(this, getString(R.string.set_failed_please_reset));
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();
                }
                break;

            case 30009:
                // On success any earlier MeasureHandler is released, and a new one is built inside
                // the delayed run. startTime and the id are taken there, so they match the moment
                // the start command is sent.
                if (msg.arg1 == 1) {
                    Logger.info(TAG, "去连续测量");
                    if (measureHandler != null) {
                        measureHandler.release();
                        measureHandler = null;
                    }
                    tvStartTime.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTime = System.currentTimeMillis();
                            stopTime = startTime + NetworkUtils.generateRandomString(7);
                            measureHandler = new MeasureHandler(app.getDeviceConnection().getBluetoothHandler(), app.getDeviceConnection().getDeviceCommands(), handler);
                            // The tag is bptag plus a two-digit bptagNumber, e.g. tag "A" with
                            // number 3 gives "A03".
                            StringBuffer buffer = new StringBuffer(CaliValueHolder.getInstance().getCaliValue().getBptag()).append(String.format("%02d", CaliValueHolder.getInstance().getCaliValue().getBptagNumber()));
                            measureHandler.startMeasure(3, stopTime, buffer.toString(), 0, CaliValueHolder.getInstance().getCaliValue().getGxyyclm());
                        }
                    }, 50);

                } else {

                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showToast(this, getString(R.string.set_failed_please_reset));
                    DeviceInfo.getInstance().setConnectState(false);
                    app.getDeviceConnection().disconnectDevice();

                }

                break;
        }
        return false;
    }

    /**
     * The summary dialog's btn_submit shares its id with the wheel dialogs' submit buttons. Those
     * buttons get their own listeners in the pickers, so that case here is reached only from the
     * summary dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_stop_time:
                showTimePicker(2);
                break;
            case R.id.tv_night_interval:
                showIntervalPicker(1);
                break;
            case R.id.tv_day_interval:
                showIntervalPicker(2);
                break;
            case R.id.ll_cancel:
            case R.id.bd_btn_cancel:
                if (settingDialog != null && settingDialog.isShowing())
                    settingDialog.dismiss();
                break;
            case R.id.btn_create:
                // The summary is refreshed before showing, so it never shows stale picker values.
                refreshSettingDialog();
                if (settingDialog != null && !settingDialog.isShowing())
                    settingDialog.show();
                break;
            case R.id.btn_submit:
                if (settingDialog != null && settingDialog.isShowing())
                    settingDialog.dismiss();
                DialogUtils.showLoadingDialog(this, getString(R.string.public_wait_please));
                Logger.info(TAG, "开始连续测量");
                // When already connected, go straight to user info and work status. Otherwise
                // connect, and the same steps run from onMessage once the link is
                // up.
                if (DeviceInfo.getInstance().isConnectState()) {
                    syncManager.setCommandSender(app.getDeviceConnection().getDeviceCommands());
                    syncManager.requestWorkStatus();
                } else {
                    app.getDeviceConnection().connect(DeviceInfo.getInstance().getDeviceMAC(), true);
                }
                break;
            // Either success-dialog button closes the dialog and ends the activity.
            case R.id.iv_cancel:
            case R.id.tv_finish:
                if (successDialog != null && successDialog.isShowing())
                    successDialog.dismiss();
                finish();
                break;
        }
    }

    /**
     * Unregisters from Bluetooth events and releases syncManager and any current MeasureHandler.
     * After this the activity is no longer a Bluetooth listener and holds no command objects. Open
     * dialogs are dismissed so they do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.getDeviceConnection().getBluetoothHandler().removeListener(this);
        if (syncManager != null) {
            syncManager.release();
            syncManager = null;
        }
        if (measureHandler != null) {
            measureHandler.release();
            measureHandler = null;
        }
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.dismiss();
            settingDialog = null;
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
            successDialog = null;
        }
    }
}
