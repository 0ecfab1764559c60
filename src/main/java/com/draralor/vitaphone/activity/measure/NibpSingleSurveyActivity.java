/*
 * Runs one timed blood-pressure measurement session on a connected device and turns its messages
 * into screen updates and a saved result. onCreate sets up state and views, then startMeasure
 * starts a 90-second countdown and asks MeasureHandler to start measuring; from then on the device
 * side and the countdown both report through handleMessage on the activity's Handler. There,
 * waveform, heart-rate and pressure messages update the views and collect samples, and calibration
 * replies may trigger a resend of calibration values. finishMeasure ends the session once; a timer
 * end or completed measurement runs the report-progress loop, which then opens ResultActivity or
 * shows a tip and closes. onDestroy releases everything and, depending on duration and pressure
 * values, writes database records.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.ChangeCaliValueBean;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.MeasureDataTable;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.bean.NibpDataBean;
import com.draralor.vitaphone.bean.ResultTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.measure.CaliValueHolder;
import com.draralor.vitaphone.measure.CountDownHelper;
import com.draralor.vitaphone.measure.MeasureKeys;
import com.draralor.vitaphone.measure.SessionInfo2;
import com.draralor.vitaphone.calibration.CalibrationSyncManager;
import com.draralor.vitaphone.calibration.MeasureHandler;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.widget.wave.EcgWaveView;
import com.draralor.vitaphone.widget.wave.WaveByEraseView;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * NIBP 单次测量页面：显示 ECG/血压波形、心率及血压值。
 */
public class NibpSingleSurveyActivity extends BaseTitleActivity implements Handler.Callback,
        View.OnClickListener, CountDownHelper.TimerCallback {

    private static final String TAG = NibpSingleSurveyActivity.class.getSimpleName();

    /**
     * Local message codes for the Handler; they differ from the 200xx/300xx codes that
     * MeasureHandler and CalibrationSyncManager post to the same Handler.
     */
    private static final int MESSAGE_SHOW_TIME = 10000;
    private static final int MESSAGE_SHOW_MEASURE_REPORT_DIALOG = 301;
    private static final int MESSAGE_FINISH_TIMER = 302;
    private static final int MESSAGE_TO_MAIN_ACTIVITY = 300;

    /**
     * Counts 1 to 100 while the report dialog is shown; each MESSAGE_SHOW_MEASURE_REPORT_DIALOG
     * step shows it and adds one.
     */
    private int progressCounter; // 报告弹窗动画进度
    private CountDownHelper measureTimer;// 测量倒计时器

    private BluetoothConnection bluetoothDevice;
    private DeviceCommands deviceConnection;
    private MeasureHandler measureController;
    private VitaPhoneApplication app;

    private BigBaseDialog reportDialog;
    private Animation rotateAnim;
    private TextView tvProgress;

    private EcgWaveView ecgWaveView;
    private WaveByEraseView bpWaveView;
    private TextView tvHrValue;
    private TextView tvSpo2Value;
    private TextView tvNibpSysValue;
    private TextView tvNibpDiaValue;
    private TextView tvCountdownTime;

    private ImageView btnEcgShow;

    private boolean isEcgShown;
    private boolean isDisconnectHandled = false;

    private PopupWindow tipsPopup;

    private Handler handler;

    /**
     * Last value from message 20011; copied into the result as ptt0.
     */
    private int bpCoefficient = 0;

    /**
     * Set only by message 20012; null until the device sends a result, and handleMessage and
     * onDestroy both check for that.
     */
    private MeasureResultBean measureResult;

    /**
     * Systolic and diastolic values from the calibration used for this session, filled in by
     * startMeasure and copied into every saved record.
     */
    private int syncSys;
    private int syncDia;

    private UserInfo userInfo;

    /**
     * Once true, finishMeasure does nothing further, so stop actions and the report dialog run at
     * most once per activity.
     */
    private volatile boolean isFinished;

    private List<Integer> hrList;
    private List<Integer> spo2List;
    private List<NibpDataBean> nibpDataList;

    /**
     * Gates addHrSample and addSpo2Sample; cleared when the session ends or the averages are
     * computed, so late samples are not counted.
     */
    private boolean isCollecting;
    private boolean isFirstStart = true;

    /**
     * 保存一条不含血压值的测量结果
     */
    private void saveResult(UserInfo user) {
        // With no user there is no account or pid to store, so nothing is written.
        if (null == user) {
            return;
        }
        ResultTable table = new ResultTable();
        table.setAccount(user.getAccount());
        table.setPid(user.getPid());
        table.setUuid(SessionInfo2.getInstance().getLabel());
        table.setnPid1(0L);
        table.setNcsys1(0);
        table.setNcdia1(0);
        table.setNpid2(0L);
        table.setNcsys2(0);
        table.setNcdia2(0);
        table.setPpt0(0);
        table.setStatus(0);
        table.setLocateId(17);
        table.setSyncsys(syncSys);
        table.setSyncdia(syncDia);
        table.setBptag(SessionInfo2.getInstance().getName());
        table.setCategory("enhs");

        long sTime = SessionInfo2.getInstance().getStartTime();
        long eTime = SessionInfo2.getInstance().getStopTime();

        table.setSts(sTime);
        table.setEts(eTime);

        table.setHumidity("-1000");
        table.setTemperature("-1000");
        table.setFingertip("-1000");
        table.setAtoms("-1000");

        table.setFirmware(DeviceInfo.getInstance().getVersion());

        table.setSys(0);
        table.setDia(0);
        table.setHr(0);
        table.setCsys(0);
        table.setCdia(0);
        table.setTea(0);
        table.setCoffee(0);
        table.setAlcohol(0);
        table.setSmoke(0);
        table.setSport(0);
        table.setNight(0);
        table.setNoon(0);
        table.setMposture(0);

        // Any device type other than D1 gets the same device code as H1.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
            table.setDevice(String.valueOf(412));
        } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            table.setDevice(String.valueOf(410));
        } else {
            table.setDevice(String.valueOf(412));
        }

        // The upload flag depends only on the user's pid: 0 gives 1, any other pid gives 0.
        if (table.getPid() == 0L) {
            table.setIsUploadSuccess(1);
        } else {
            table.setIsUploadSuccess(0);
        }

        table.save();
    }

    /**
     * 结束测量，action：0 用户返回，1 蓝牙断开，2 计时结束，3 测量完成
     */
    private void finishMeasure(int action) {
        isCollecting = false;
        // Only the first call acts; later calls only clear isCollecting. Actions 0 and 1 abort and
        // release the controller; actions 2 and 3 call startHandshake instead and keep the
        // controller.
        if (!isFinished) {
            if (action == 1 || action == 0) {
                if (measureController != null) {
                    measureController.interruptMeasure(0);
                    measureController.release();
                }
            } else {
                if (measureController != null) {
                    measureController.startHandshake(0);
                }
            }
            // The stop time recorded here is what onDestroy uses to work out the session length.
            SessionInfo2.getInstance().setStopTime(System.currentTimeMillis());
            isFinished = true;
            Logger.info(TAG, "\u7ed3\u675f\u7c7b\u578b\uff1a" + action);

            if (action == 1 || action == 0) {
                finish();
            } else if (action == 2) {
                Logger.info(TAG, "\u5f00\u59cb\u63a5\u53d7\u8bbe\u5907\u53c2\u6570");
                showReportDialog();
            } else if (action == 3) {
                showReportDialog();
            }
        }
    }

    private void onDeviceDisconnected(boolean isPrompt) {
        // finishMeasure runs on every call, but the prompt and device disconnect below run only
        // for the first disconnect.
        finishMeasure(1);
        if (isDisconnectHandled) {
            return;
        }
        isDisconnectHandled = true;
        if (isPrompt) {
            // 更新为离线设备
            DeviceInfo.getInstance().setConnectState(false);

            app.getDeviceConnection().disconnectDevice();

            DialogUtils.showMessageDialog(this,
                    getString(R.string.measure_bluetooth_connect_interrupt));
        }
    }

    private int generateSpo2Value(int hrValue) {
        // No heart rate gives 0. addSpo2Sample does not store 0, but handleMessage still shows it
        // because it shows any value of 0 or more.
        if (hrValue <= 0) {
            return 0;
        }
        Random random = new Random();
        /*
         * 随机取0-2，不为1时返回-1(不显示)；为1时，取97-99中随机的一个值
         */
        int spo2Temp = random.nextInt(3);
        // About one call in three yields 97, 98 or 99; the other two return -1, which
        // handleMessage neither shows nor stores.
        if (spo2Temp != 1) {
            return -1;
        } else {
            int spo2 = random.nextInt(3) + 97;
            if (spo2 < 97) {
                spo2 = 97;
            }
            if (spo2 > 99) {
                spo2 = 99;
            }
            return spo2;
        }
    }

    private void addSpo2Sample(int spo2Value) {
        // Only positive values are stored, and only while collecting, so -1 and 0 never reach the
        // SpO2 average.
        if (spo2Value > 0 && isCollecting && spo2List != null) {
            spo2List.add(spo2Value);
        }
    }

    private void addHrSample(int hrValue) {
        if (hrValue > 0 && isCollecting && hrList != null) {
            hrList.add(hrValue);
        }
    }

    /**
     * 初始化标题栏
     */
    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.my_watch_single_nibp);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initData() {
        isFinished = false;
        app = ((VitaPhoneApplication) getApplication());
        userInfo = app.getUserInfo();
        measureTimer = new CountDownHelper(this);

        // 初始化设备命令
        bluetoothDevice = app.getDeviceConnection().getBluetoothHandler();
        // Both device objects come from the application's shared connection and are passed to
        // MeasureHandler and later to CalibrationSyncManager.
        deviceConnection = app.getDeviceConnection().getDeviceCommands();

        // The Handler must exist before MeasureHandler, because MeasureHandler posts all device
        // events to it.
        handler = new Handler(this);
        measureController = new MeasureHandler(bluetoothDevice, deviceConnection, handler);

        // 初始化数据集合
        hrList = new ArrayList<Integer>();
        spo2List = new ArrayList<Integer>();
        isCollecting = true;
        nibpDataList = new ArrayList<NibpDataBean>();
    }

    private void startMeasure() {
        long currentTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // Session number = start time in milliseconds followed by 7 random characters; it becomes
        // the label used as uuid and meaNumber in saved records.
        String measureNumber = sb.append(currentTime).append(
                NetworkUtils.generateRandomString(7)).toString();
        SessionInfo2.getInstance().setStartTime(currentTime);
        SessionInfo2.getInstance().setLabel(measureNumber);

        ChangeCaliValueBean caliStatu = CaliValueHolder.getInstance().getCaliValue();
        // Without a stored calibration the session cannot start: the user gets a message and the
        // activity closes before any timer or device command.
        if (caliStatu == null) {
            DialogUtils.showMessageDialog(this, "\u8bf7\u91cd\u65b0\u6807\u5b9a");
            finish();
        } else {
            SessionInfo2.getInstance().setDescription(caliStatu.getIde());
            SessionInfo2.getInstance().setName(caliStatu.getBptag());
            caliStatu.setPsition(SessionInfo2.getInstance().getMode());
            syncSys = caliStatu.getSys();
            syncDia = caliStatu.getDia();

            String calibratedType = caliStatu.getBptag();
            int bptagNum = caliStatu.getBptagNumber();
            StringBuffer bptagStr = new StringBuffer();
            // The tag sent to the device is the calibration tag plus a two-digit number, e.g. tag
            // "A" with number 3 gives "A03".
            bptagStr.append(calibratedType).append(
                    String.format(Locale.getDefault(), "%02d", bptagNum));

            if (measureTimer != null) {
                /**
                 * 开启测量
                 */
                measureTimer.startCountDown(90000L, 1000L); // 倒计时90秒
            }
            if (measureController != null) {
                // The result of this start command comes back as message 20014, which either
                // clears the loading dialog or triggers a calibration resend.
                measureController.startMeasure(0, measureNumber, bptagStr.toString(),
                        SessionInfo2.getInstance().getMode(),
                        SessionInfo2.getInstance().getType());
            }
            Logger.info(TAG, "\u662f\u5426\u670d\u836f\uff1a" + SessionInfo2.getInstance().getType());
            // The loading dialog stays up until message 20014 (other than 2) or 30014 arrives.
            DialogUtils.showLoadingDialog(this, getString(R.string.public_wait), false);
        }
    }

    private void initViews() {
        // 生成报告中弹窗
        reportDialog = new BigBaseDialog(this);
        reportDialog.setContentView(R.layout.dialog_make_measure_report);
        reportDialog.setCancelable(false);

        ImageView iv = (ImageView) reportDialog.getContentLayout().findViewById(R.id.iv_rotate);
        tvProgress = (TextView) reportDialog.getContentLayout().findViewById(R.id.tv_progress);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        iv.setAnimation(rotateAnim);

        ecgWaveView = (EcgWaveView) findViewById(R.id.ecg_wave);
        // 设置增益改变监听事件
        ecgWaveView.setOnChangeGainListener(new EcgWaveView.OnGainChangeListener() {
            @Override
            public void onGainChanged(int gainLevel) {
                if (measureController != null) {
                    Logger.info(TAG, "\u53d1\u9001\u589e\u76ca\u547d\u4ee4");
                    measureController.sendChar(gainLevel);
                }
            }
        });

        btnEcgShow = (ImageView) findViewById(R.id.btn_ecg_show);
        btnEcgShow.setOnClickListener(this);
        // Only D1 lets the user hide the ECG wave, and it remembers the choice in DevicePrefs; on
        // other devices the wave is always shown and the toggle is hidden.
        if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
            // 该设备可切换心电显示
            btnEcgShow.setVisibility(View.VISIBLE);
            isEcgShown = DevicePrefs.getEcgVisible();
            if (isEcgShown) {
                ecgWaveView.setVisibility(View.VISIBLE);
                btnEcgShow.setImageResource(R.drawable.ic_delete_ecg);
            } else {
                ecgWaveView.setVisibility(View.GONE);
                btnEcgShow.setImageResource(R.drawable.ic_add_ecg);
            }
        } else {
            isEcgShown = true;
            ecgWaveView.setVisibility(View.VISIBLE);
            btnEcgShow.setVisibility(View.GONE);
        }

        bpWaveView = ((WaveByEraseView) findViewById(R.id.bp_wave));

        tvHrValue = (TextView) findViewById(R.id.hr_value);
        tvSpo2Value = (TextView) findViewById(R.id.spo2_value);
        tvNibpSysValue = (TextView) findViewById(R.id.tv_nibp_sys_value);
        tvNibpDiaValue = (TextView) findViewById(R.id.tv_nibp_dia_value);
        tvCountdownTime = (TextView) findViewById(R.id.tv_countdown_time);

    }

    /**
     * The popup is built now but shown only when the report loop ends without a usable result.
     */
    private void initTipsPopup() {
        View tipsContainerView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_nibp_connect_tips, null);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        tipsPopup = new PopupWindow(tipsContainerView, w, h);
        tipsPopup.setAnimationStyle(R.style.AnimTop);
    }

    /**
     * Starts the progress loop: progressCounter starts at 1 and handleMessage moves it up one
     * every 30 ms, so the dialog stays about 3 seconds before the result is handled.
     */
    private void showReportDialog() {
        reportDialog.show();
        rotateAnim.start();
        progressCounter = 1;
        if (handler != null) {
            handler.sendEmptyMessage(MESSAGE_SHOW_MEASURE_REPORT_DIALOG);
        }
    }

    private int calcAvgSpo2() {
        // Also stops collection so the list no longer changes while it is summed.
        isCollecting = false;
        // 计算Spo2平均值
        int SPO2AvgValue = 0;
        if (spo2List == null || spo2List.size() == 0) {
            SPO2AvgValue = 0;
        } else {
            long sum = 0;
            for (int i = 0; i < spo2List.size(); i++) {
                sum = sum + spo2List.get(i);
            }

            // Integer division truncates, e.g. samples 97, 98, 98 give 293 / 3 = 97. An empty list
            // gives 0.
            SPO2AvgValue = (int) (sum / spo2List.size());
        }
        return SPO2AvgValue;
    }

    /**
     * Called only after handleMessage has checked measureResult is non-null. An empty heart-rate
     * list leaves min and max unset.
     */
    private void calcHrRange() {
        isCollecting = false;
        if (hrList == null || hrList.size() == 0) {
            return;
        }
        int maxHr = hrList.get(0);
        int minHr = hrList.get(0);
        for (int i = 1; i < hrList.size(); i++) {
            if (hrList.get(i) > maxHr) {
                maxHr = hrList.get(i);
            }
            if (hrList.get(i) < minHr) {
                minHr = hrList.get(i);
            }
        }
        measureResult.setMaxHr(maxHr);
        measureResult.setMinHr(minHr);
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // Splits the remaining time into minute and second for the message; e.g. 75400 ms gives 75
        // s, so minute 1 and second 15, and handleMessage shows 1 * 60 + 15 = 75.
        int minute = (int) ((millisUntilFinished / 1000) / 60);
        int second = (int) ((millisUntilFinished / 1000) % 60);

        if (handler != null) {
            handler.obtainMessage(MESSAGE_SHOW_TIME, minute, second).sendToTarget();
        }
    }

    @Override
    public void onTimerFinish(boolean isMeasureOver) {
        Logger.info(TAG, "onMeasureResult");

        if (handler != null) {
            // Stopping and dropping the timer is posted to the Handler rather than done here;
            // finishMeasure(2) then opens the report dialog.
            handler.sendEmptyMessage(MESSAGE_FINISH_TIMER);
        }
        finishMeasure(2);
        // Removes countdown updates still queued, so a stale number does not show after the timer
        // ends.
        if (handler != null && handler.hasMessages(MESSAGE_SHOW_TIME)) {
            handler.removeMessages(MESSAGE_SHOW_TIME);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MESSAGE_SHOW_MEASURE_REPORT_DIALOG:
                // Values 1 to 99 reschedule every 30 ms; when the counter reaches 100 the else
                // branch closes the dialog and handles the result.
                if (progressCounter < 100) {
                    tvProgress.setText(progressCounter + "");
                    progressCounter++;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_MEASURE_REPORT_DIALOG, 30);
                    }
                } else {
                    tvProgress.setText(progressCounter + "");
                    progressCounter++;
                    rotateAnim.cancel();
                    reportDialog.dismiss();

                    // A missing result or a zero systolic, diastolic or heart rate counts as
                    // failure: the tips popup shows just below the status bar and the activity
                    // closes 3 seconds later.
                    if (measureResult == null
                            || measureResult.getDia() == 0
                            || measureResult.getHr() == 0
                            || measureResult.getSys() == 0) {
                        // 当前时间
                        long currentTime = System.currentTimeMillis();
                        if (tipsPopup != null && !tipsPopup.isShowing()) {
                            int statusBarHeight = DensityUtils.getStatusBarHeight(this);
                            View parent = findViewById(R.id.fl_parent);
                            tipsPopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0,
                                    statusBarHeight);
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MESSAGE_TO_MAIN_ACTIVITY, 3000);
                        }
                        break;
                    }

                    // Must run before calcAvgSpo2 reads the lists; both stop collection first. The
                    // finished bean, with all sample lists, goes to ResultActivity.
                    calcHrRange();
                    measureResult.setSpo2(calcAvgSpo2());
                    measureResult.setPtt0(bpCoefficient);
                    measureResult.setStartTime(SessionInfo2.getInstance()
                            .getStartTime());
                    measureResult.setStopTime(SessionInfo2.getInstance()
                            .getStopTime());
                    measureResult.setBptag(SessionInfo2.getInstance().getName());
                    measureResult.setSyncSys(syncSys);
                    measureResult.setSyncDia(syncDia);
                    measureResult.setPid(userInfo.getPid() + "");
                    measureResult.setMeaNumber(SessionInfo2.getInstance()
                            .getLabel());
                    measureResult.setPosture(SessionInfo2.getInstance().getMode());
                    measureResult.setIde(SessionInfo2.getInstance().getDescription());
                    measureResult.setListData(nibpDataList);
                    measureResult.setListHr(hrList);
                    measureResult.setListSpo2(spo2List);

                    Intent intent = new Intent(NibpSingleSurveyActivity.this, ResultActivity.class);
                    intent.putExtra("MeasureResultBean", measureResult);
                    startActivity(intent);
                    finish();
                }
                break;
            case MESSAGE_TO_MAIN_ACTIVITY:
                finish();
                break;
            // Posted by onTimerFinish; clearing measureTimer also makes later 20004 messages skip
            // countTick.
            case MESSAGE_FINISH_TIMER:
                // 重置测量时间
                if (measureTimer != null) {
                    measureTimer.stopTimer();
                    measureTimer = null;
                }
                break;
            case MESSAGE_SHOW_TIME:
                // 倒计时
                int time = msg.arg1 * 60 + msg.arg2;
                // Shows total remaining seconds, not minutes and seconds.
                tvCountdownTime.setText(String.valueOf(time));
                break;
            case 20000:
                if (msg.arg1 == 0) {
                }
                break;
            // Message 20001 carries one ECG sample in arg1 and one pressure-wave sample in arg2.
            // ECG samples are dropped while the ECG view is hidden.
            case 20001:
                // 心电及血压波形数据
                if (isEcgShown && ecgWaveView != null) {
                    ecgWaveView.addData(msg.arg1);
                }
                if (bpWaveView != null) {
                    bpWaveView.addData(msg.arg2);
                }
                break;
            // Message 20003 carries heart rate in arg1. The shown SpO2 value comes from
            // generateSpo2Value using that heart rate, and only values 0 or above are displayed.
            case 20003:
                // 添加脉率数据
                addHrSample(msg.arg1);
                if (tvHrValue != null) {
                    tvHrValue.setText(ValueFormatter.formatValueBelow250(msg.arg1));
                }

                int spo2Temp = msg.arg1;
                int SPO2Value = generateSpo2Value(spo2Temp);
                addSpo2Sample(SPO2Value);

                if (tvSpo2Value != null && SPO2Value >= 0) {
                    tvSpo2Value.setText(ValueFormatter.formatValueNotOff127(SPO2Value));
                }
                break;
            // Message 20004 carries systolic in arg1 and diastolic in arg2. A pair is shown and
            // stored only when systolic is at least diastolic; the countdown gets it only when
            // both values are also positive, e.g. 120/80 reaches countTick but 0/0 does not.
            case 20004:
                // 血压值
                if (msg.arg1 >= msg.arg2) {
                    String maxNibp = ValueFormatter.formatValue(msg.arg1);
                    String minNibp = ValueFormatter.formatValue(msg.arg2);
                    tvNibpSysValue.setText(maxNibp);// 收缩压
                    tvNibpDiaValue.setText(minNibp);
                    NibpDataBean nibpData = new NibpDataBean();
                    nibpData.setSys(msg.arg1);
                    nibpData.setDia(msg.arg2);
                    nibpDataList.add(nibpData);
                }
                if (msg.arg1 > 0 && msg.arg2 > 0 && msg.arg1 >= msg.arg2) {
                    if (measureTimer != null) {
                        measureTimer.countTick(msg.arg1, msg.arg2);
                    }
                }

                break;
            // Any flag other than 1 is handled as an unexpected disconnect: the session ends and
            // the user is told.
            case 20009:
                int flag = msg.arg1;
                if (flag != 1) {
                    // 设备非正常断开
                    onDeviceDisconnected(true);
                }
                break;
            case 20011:
                // 获取血压系数
                bpCoefficient = msg.arg1;
                Logger.info(TAG, "-------\u8840\u538b\u7cfb\u6570-----\uff1a" + bpCoefficient);
                break;
            case 20012:
                // 测量结果
                Logger.info(TAG, "-------\u6536\u5230\u6d4b\u91cf\u7ed3\u679c-----\uff1a");
                measureResult = (MeasureResultBean) msg.obj;
                break;
            // Start-command reply. Code 2 stops measuring and resends calibration values; any
            // other code just clears the loading dialog.
            case 20014:
                Logger.info(TAG, "\u5f00\u59cb\u547d\u4ee4\u8fd4\u56de\uff1a" + msg.arg1);
                if (msg.arg1 == 2) {
                    Logger.info(TAG, "\u7f3a\u5c11\u6807\u5b9a\u53c2\u6570");

                    measureController.setMeasuring(false);

                    // Releases an earlier calibration task first, so only one is bound to the
                    // Handler.
                    if (nibpCalibrationTask != null) {
                        nibpCalibrationTask.release();
                        nibpCalibrationTask = null;
                    }

                    // The resend runs 50 ms later; it reports back through message 30014.
                    ecgWaveView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 同步标定参数
                            nibpCalibrationTask = new CalibrationSyncManager(
                                    NibpSingleSurveyActivity.this,
                                    bluetoothDevice,
                                    deviceConnection,
                                    handler);
                            nibpCalibrationTask.sendCaliValues(CaliValueHolder.getInstance()
                                    .getCaliValue());
                        }
                    }, 50);

                } else {
                    DialogUtils.dismissLoadingDialog();
                }
                break;
            case 20015:
                // Only the first reply with arg1 0 starts the handshake; isFirstStart stops later
                // replies from repeating it.
                if (msg.arg1 == 0) {
                    if (isFirstStart) {
                        isFirstStart = false;
                        measureController.startHandshake(0);
                    }
                }
                break;
            // Message 30014 is the calibration resend result. A positive arg1 lets measuring go
            // on; otherwise the activity closes.
            case 30014:
                // 标定参数下发结果
                if (msg.arg1 > 0) {
                    measureController.setMeasuring(true);

                    DialogUtils.dismissLoadingDialog();

                    Logger.info(TAG, "\u53c2\u6570\u4e0b\u53d1\u6210\u529f");
                } else {
                    DialogUtils.dismissLoadingDialog();

                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes the activity first; finishMeasure(0) then aborts the device
        // measurement and releases the controller.
        super.onBackPressed();
        Logger.info(TAG, "onBackPressed");
        finishMeasure(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ecg_show:
                // The toggle reads the stored preference, not the field, so it always flips the
                // saved choice, then clears both waves so the views start empty.
                isEcgShown = DevicePrefs.getEcgVisible();
                isEcgShown = !isEcgShown;
                DevicePrefs.setEcgVisible(isEcgShown);
                if (isEcgShown) {
                    ecgWaveView.setVisibility(View.VISIBLE);
                    btnEcgShow.setImageResource(R.drawable.ic_delete_ecg);
                } else {
                    ecgWaveView.setVisibility(View.GONE);
                    btnEcgShow.setImageResource(R.drawable.ic_add_ecg);
                }
                ecgWaveView.clear();
                bpWaveView.clearWave();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: initData must create the Handler, timer and controller before
        // initViews attaches listeners, and startMeasure must come last because it uses all of
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nibp_single_survey);

        initTitleBar();

        initData();

        initViews();

        initTipsPopup();

        startMeasure();

    }

    private CalibrationSyncManager nibpCalibrationTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCollecting = false;

        // Releasing the controller and calibration task first stops them posting to the Handler;
        // queued local messages are then removed.
        if (measureController != null) {
            measureController.release();
            measureController = null;
        }

        if (nibpCalibrationTask != null) {
            nibpCalibrationTask.release();
            nibpCalibrationTask = null;
        }

        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }

        if (measureTimer != null) {
            measureTimer.stopTimer();
            measureTimer = null;
        }
        if (handler != null) {
            if (handler.hasMessages(MESSAGE_SHOW_TIME)) {
                handler.removeMessages(MESSAGE_SHOW_TIME);
            }
            if (handler.hasMessages(MESSAGE_TO_MAIN_ACTIVITY)) {
                handler.removeMessages(MESSAGE_TO_MAIN_ACTIVITY);
            }
            if (handler.hasMessages(MESSAGE_SHOW_MEASURE_REPORT_DIALOG)) {
                handler.removeMessages(MESSAGE_SHOW_MEASURE_REPORT_DIALOG);
            }
        }

        // 如果在测量中按返回键,记录结果
        int hr = 0;
        int sys = 0;
        int dia = 0;

        // Pressure and heart rate default to 0 when no result arrived, so only the session length
        // can trigger saving.
        if (measureResult != null) {
            sys = measureResult.getSys();
            dia = measureResult.getDia();
            hr = measureResult.getHr();
        }

        long startTime = SessionInfo2.getInstance().getStartTime();
        long stopTime = SessionInfo2.getInstance().getStopTime();
        // A measurement record is saved if the session lasted more than 30000 ms or produced both
        // pressures, e.g. 45 s without pressure or 20 s with 120/80.
        long differTime = stopTime - startTime;

        // 时间差大于30秒或有血压值时保存测量记录
        if (differTime > 30000L
                || (sys > 0 && dia > 0)) {
            MeasureDataTable record = new MeasureDataTable();
            record.setMeaUserAccount(userInfo.getAccount());
            record.setMeaUserId(String.valueOf(userInfo.getPid()));
            record.setStartTime(startTime);
            record.setStopTime(stopTime);
            String num = SessionInfo2.getInstance().getLabel();
            record.setMeaNumber(num);
            record.setSyncState(1);

            // Device types other than H1 and D1 keep type 0 when the file prefix is built.
            int type = 0;
            if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_H1) {
                type = MeasureKeys.MODEL_T12;
            } else if (DeviceInfo.getInstance().getType() == DeviceInfo.DEVICE_D1) {
                type = MeasureKeys.MODEL_T10;
            }

            String pathHead = MeasureKeys.getMeasureKeyPrefix(type, MeasureKeys.MEASURE_ENHS);

            // File path = configured save directory + account + "/" + prefix + start time +
            // ".txt.gz".
            StringBuilder file = new StringBuilder();
            file = file.append(getResources().getString(R.string.save_measure_data_path))
                    .append(userInfo.getAccount()).append("/")
                    .append(pathHead).append(startTime).append(".txt.gz");
            record.setFilePath(file.toString());
            record.save();
        }

        // 大于30秒但无血压值时，保存空白结果
        if ((differTime > 30000L)
                && (sys <= 0 || dia <= 0)) {
            // Extra blank record, e.g. a 45-second session with no pressure writes both a
            // measurement record and this result row.
            saveResult(userInfo);
        }
    }
}
