/*
 * Receives measurement files from the watch over Bluetooth, writes each file's data packets to
 * disk, checks the result against the watch's MD5 and reports progress to the caller's Handler as
 * what codes 40001, 40002 and 40005. requestSyncState and requestSyncStateForNum ask for the sync
 * state, and startSyncResult asks for the data. Each of these arms a 2 s timeout keyed by
 * syncState. Replies arrive in onMessage: 114 state, 115 data-request ack, 116 overall start/end,
 * 117 per-file start/end and 118 packet. While receiving, a TickTimer watchdog counts ticks with
 * no file traffic, and one second after the overall end a delayed MSG_CHECK reports whether the
 * requested file was found.
 */
package com.draralor.vitaphone.calibration;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.SyncFileBean;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection.BluetoothCallback;
import com.draralor.vitaphone.measure.DynamicFileParser;
import com.draralor.vitaphone.measure.file.MeasureFileHelper;
import com.draralor.vitaphone.util.TickTimer;
import com.draralor.vitaphone.util.TickTimer.TickListener;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;

import java.io.DataOutputStream;

/**
 * 同步数据文件
 */
public class FileSyncManager implements Handler.Callback, BluetoothCallback, TickListener {
    private final String TAG = FileSyncManager.class.getSimpleName();
    /**
     * What code on the internal handler for the report posted one second after the overall end
     * message (116).
     */
    private final int MSG_CHECK = 1001;

    // 设备同步命令
    private BluetoothConnection bluetoothHelper;
    private DeviceCommands deviceController;
    private VitaPhoneApplication app;
    /**
     * Built with this class as its Callback, so MSG_CHECK lands in handleMessage on the Looper of
     * the thread that constructed the manager.
     */
    private Handler handler;
    /**
     * Receives results: 40001 for sync state or its timeout, 40002 for the data-request ack or its
     * timeout, and 40005 for the end report or the watchdog timeout.
     */
    private Handler callbackHandler;

    /**
     * Root folder from a string resource; each file is stored at savePath/meaId/meaNum.txt.
     */
    private String savePath;
    /**
     * Measurement number passed to requestSyncStateForNum; MSG_CHECK reports it only if
     * pendingResult was set for it.
     */
    private String pendingNum;

    /**
     * At most one timer is alive, since startTimeout cancels the previous one before creating a
     * new one.
     */
    private CountDownTimer timeoutTimer;
    /**
     * 0 idle, 1 awaiting the state reply (114), 2 awaiting the data-request ack (115); onFinish
     * uses it to pick the timeout code.
     */
    private int syncState;

    // 标志此次同步任务是否结束
    private volatile boolean syncing;

    // 当前同步的文件信息
    private SyncFileBean currentFile;

    // 数据接收输出流
    private DataOutputStream outputStream;

    // 当前同步的文件测量是否完成
    private volatile boolean measureFinished;

    // 获取手表同步文件状态超时次数
    private int handshakeRetries;

    // 该状态用于判断同步结果是否正常
    private volatile boolean pendingResult;

    /**
     * Incremented per data packet and reset to 0 at each verified file end.
     */
    long receivedPacketCount = 0;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     * Registering as listener routes Bluetooth messages to onMessage until release is called.
     */
    public FileSyncManager(Context context, BluetoothConnection bluetoothHelper, DeviceCommands deviceController, Handler callbackHandler) {
        this.bluetoothHelper = bluetoothHelper;
        this.deviceController = deviceController;
        this.callbackHandler = callbackHandler;
        this.app = (VitaPhoneApplication) ((Activity) context).getApplication();
        this.handler = new Handler(this);
        this.savePath = context.getString(R.string.save_measure_data_path);
        if (this.bluetoothHelper != null) {
            this.bluetoothHelper.addListener(this);
        }
    }

    /**
     * The tick interval equals the duration and onTick is empty, so the timer acts as a single
     * delayed call to onFinish.
     */
    private void startTimeout(long duration) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A timeout posts arg1 0, while the success replies use arg1 1 to 3. If nothing
                // was awaited (syncState 0), a message with what 0 is still posted.
                Logger.info(TAG, "timeout_cmd:" + syncState);
                int messageResult = 0;
                if (syncState > 0) {
                    switch (syncState) {
                        case 1:
                            messageResult = 40001;
                            break;
                        case 2:
                            messageResult = 40002;
                            break;
                        default:
                            break;
                    }
                    // Clearing the state stops a late 114 or 115 reply from touching the timer,
                    // though that reply still posts its result.
                    syncState = 0;
                }

                if (callbackHandler != null) {
                    callbackHandler.obtainMessage(messageResult, 0, 0).sendToTarget();
                }

                // Nulling the field lets release and the reply handlers skip cancelling a timer
                // that has already fired.
                timeoutTimer = null;
            }
        }.start();
    }

    /**
     * Unregisters from Bluetooth and cancels any pending timeout.
     */
    public void release() {
        if (bluetoothHelper != null) {
            bluetoothHelper.removeListener(this);
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }


    /**
     * Tells the watch what to do with the file just announced by message 117: 0 send it, 1 already
     * synced, 2 skip it.
     */
    public void sendFileState(int syncState) {
        if (deviceController != null) {
            Logger.info(TAG, "-------------------------sendSyncThisFileState:" + syncState);
            deviceController.allowSync(syncState);
        }
    }

    private static final int MAX_RETRIES = 6;

    /**
     * Watchdog tick. The counter is reset by startReceiving and by every 117 or 118 message. The
     * check runs before the increment, so the seventh tick without traffic finds 6, ends the sync,
     * closes the stream and posts 40005 with arg1 0. The counter then passes 6, so this fires only
     * once until the next reset.
     */
    @Override
    public void onTick3(long time) {
        if (handshakeRetries == MAX_RETRIES) {
            if (callbackHandler != null) {
                syncing = false;
                MeasureFileHelper.closeQuietly(outputStream);
                callbackHandler.obtainMessage(40005, 0, 0).sendToTarget();
            }
            Logger.info(TAG, "握手包超时");
        }
        handshakeRetries++;
    }

    /**
     * syncState is set before the timer starts and the command is sent, so a quick 114 reply
     * already finds 1.
     */
    public void requestSyncState(String index) {
        syncState = 1;
        startTimeout(2000);
        if (deviceController != null) {
            Logger.info(TAG, "------------------获取同步数据状态:动态，结果数据---------------------");
            deviceController.requestSyncState(index, 3, 1);
        }
    }

    /**
     * Clears pendingResult so that a match from an earlier run is not carried into this one.
     */
    public void requestSyncStateForNum(String index, String num) {
        pendingResult = false;
        pendingNum = num;
        syncState = 1;
        startTimeout(2000);
        if (deviceController != null) {
            Logger.info(TAG, "------------------获取同步数据状态:动态，结果数据---------------------");
            deviceController.requestSyncState(index, 3, 1);
        }
    }

    /**
     * Reports the MD5 check result of the file just received back to the watch.
     */
    public void sendCheckResult(boolean result) {
        if (deviceController != null) {
            Logger.info(TAG, "--------------------------sendSyncFileCheckResut:" + result);
            deviceController.confirmSync(result);
        }
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // 同步状态
            case 114:
                Logger.info(TAG, "---同步状态:" + msg.arg1);
                // The timer is cancelled only if this reply was the one awaited. arg1 values 0, 1
                // and 2 are posted as arg1 1, 2 and 3, and any other value posts nothing.
                if (syncState == 1) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    syncState = 0;
                }
                if (msg.arg1 == 0) {
                    //数据同步中
                    callbackHandler.obtainMessage(40001, 1, 0).sendToTarget();
                } else if (msg.arg1 == 1) {
                    //数据等待同步
                    callbackHandler.obtainMessage(40001, 2, 0).sendToTarget();
                } else if (msg.arg1 == 2) {
                    //数据停止同步
                    callbackHandler.obtainMessage(40001, 3, 0).sendToTarget();
                }
                break;
            // 同步命令发送成功
            case 115:
                Logger.info(TAG, "---同步命令发送成功:" + msg.arg1);
                // As with 114, the ack cancels the timer only while syncState is 2, but 40002 with
                // arg1 1 is posted either way.
                if (syncState == 2) {
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                    syncState = 0;
                }
                callbackHandler.obtainMessage(40002, 1, 0).sendToTarget();
                break;
            // 数据接收总开始/总结束
            case 116:
                // arg1 0 marks the overall start and arms the watchdog. Any other value stops the
                // watchdog and schedules the MSG_CHECK report one second later.
                if (msg.arg1 == 0) {

                    Logger.info(TAG, "---开始接受数据,总开始");
                    syncing = true;
                    startReceiving();
                } else {
                    Logger.info(TAG, "---结束接受数据,总结束");
                    syncing = false;
                    stopReceiving();
                    handler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
                }
                break;
            // 单个文件开始/结束
            case 117:
                // Any per-file message counts as traffic for the watchdog.
                handshakeRetries = 0;
                if (msg.arg1 == 0) {
                    // For a start message, msg.obj must be the SyncFileBean describing the file.
                    currentFile = (SyncFileBean) msg.obj;
                    Logger.info(TAG, "同步文件开始：" + currentFile.toString());

                    String fileMd5 = currentFile.getMeaMd5();
                    // Example: savePath "/d", meaId "7" and meaNum "12" give folder "/d/7/" and
                    // file "12.txt".
                    String folderPath = savePath + "/" + currentFile.getMeaId() + "/";
                    String fileName = currentFile.getMeaNum() + ".txt";

                    // Only dynamic measurements are received. The other three types are answered
                    // with 2 (skip).
                    if (currentFile.getMeaType() == SyncFileBean.TYPE_CALIBRATE) {
                        Logger.info(TAG, "不同步该文件");
                        sendFileState(2);
                    } else if (currentFile.getMeaType() == SyncFileBean.TYPE_SINGLE_MEASURE) {
                        Logger.info(TAG, "不同步该文件");
                        sendFileState(2);
                    } else if (currentFile.getMeaType() == SyncFileBean.TYPE_CONTINUE_MEASURE) {
                        Logger.info(TAG, "不同步该文件");
                        sendFileState(2);
                    } else if (currentFile.getMeaType() == SyncFileBean.TYPE_DYNAMIC_MEASURE) {
                        // This local shadows the syncState field, so the timeout state is not
                        // changed here. A value of 0 means the file has not been synced yet.
                        int syncState = DynamicMeasureTable.isAlwaysSync(currentFile.getMeaNum());
                        if (syncState == 0) {
                            // Marks that the number asked for in requestSyncStateForNum has been
                            // found unsynced, so MSG_CHECK will report it.
                            if(TextUtils.equals(pendingNum, currentFile.getMeaNum())){
                                pendingResult = true;
                            }

                            // A meaState of 2 is treated as a finished measurement, which later
                            // decides how the table is updated.
                            if (currentFile.getMeaState() == 2) {
                                Logger.info(TAG, "该文件还未同步且已完成测量，开始同步");
                                measureFinished = true;
                            } else {
                                Logger.info(TAG, "该文件还未同步且未完成测量，开始同步");
                                measureFinished = false;
                            }
                            // The stream is opened before answering 0, so the packets that follow
                            // have a target.
                            outputStream = MeasureFileHelper.openOutput(folderPath, fileName);
                            sendFileState(0);
                        } else if (syncState == 1) {
                            Logger.info(TAG, "该文件已经同步过，请发送下一个文件");
                            sendFileState(1);
                        } else {
                            Logger.info(TAG, "该文件不需要同步");
                            sendFileState(2);
                        }
                    }
                } else {
                    // The stream is closed first so that the file on disk is complete before its
                    // MD5 is computed.
                    MeasureFileHelper.closeQuietly(outputStream);

                    // Verification runs only while the overall sync is active and a file was
                    // announced; after stopSync or a watchdog timeout, syncing is false and this
                    // is skipped.
                    if (syncing && currentFile != null) {
                        receivedPacketCount = 0;
                        Logger.info(TAG, "同步文件结束：" + currentFile.toString());
                        String folderPath = savePath + "/" + currentFile.getMeaId() + "/";
                        String fileName = currentFile.getMeaNum() + ".txt";

                        String meaMd5 = Md5Utils.md5OfFile(folderPath + fileName);
                        Logger.info(TAG, "文件md5：" + meaMd5);
                        // Compares the MD5 the watch announced with the file just written.
                        if (Md5Utils.equalsMd5(currentFile.getMeaMd5(), folderPath + fileName)) {
                            Logger.info(TAG, "同步文件结束：校验成功");
                            if (currentFile.getMeaType() == SyncFileBean.TYPE_CALIBRATE) {

                            } else if (currentFile.getMeaType() == SyncFileBean.TYPE_SINGLE_MEASURE) {

                            } else if (currentFile.getMeaType() == SyncFileBean.TYPE_CONTINUE_MEASURE) {

                            } else if (currentFile.getMeaType() == SyncFileBean.TYPE_DYNAMIC_MEASURE) {
                                Logger.info(TAG, "测量状态：" + measureFinished + ",测量时长：" + currentFile.getMeaTime());

                                // Finished files are stored with state 2 and the reported
                                // measurement time; unfinished ones with state 1.
                                if (measureFinished) {
                                    DynamicMeasureTable.setSyncDataStateAndStopTime(currentFile.getMeaNum(), 2, currentFile.getMeaTime(), measureFinished, false);
                                } else {
                                    DynamicMeasureTable.setSyncDataState(currentFile.getMeaNum(), 1, false);
                                }
                            }

                            // The watch is told of success before parsing starts on the saved
                            // file.
                            sendCheckResult(true);

                            if (currentFile != null) {
                                new DynamicFileParser(folderPath + fileName, currentFile).execute();
                            }

                        } else {
                            // On a mismatch, only the watch is told; the table is left unchanged.
                            sendCheckResult(false);
                            Logger.info(TAG, "同步文件结束：校验失败");
                        }
                    }
                }
                break;
            // 文件数据包
            case 118:
                handshakeRetries = 0;
                receivedPacketCount++;

                // arg1 is passed as the chunk length to writeChunk together with the packet bytes,
                // into the stream opened at file start.
                byte[] data = (byte[]) msg.obj;
                // arg1 is the chunk length given to writeChunk with the packet data.
                int index = msg.arg1;

                MeasureFileHelper.writeChunk(outputStream, data, index);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing syncing first means a later 117 end message skips verification. The watchdog stops,
     * the watch is told to break off, and the stream is closed.
     */
    public void stopSync() {
        syncing = false;
        stopReceiving();
        if (deviceController != null) {
            deviceController.breakSync();
        }

        MeasureFileHelper.closeQuietly(outputStream);
    }

    /**
     * Awaits the 115 ack under syncState 2; both are set before the command goes out.
     */
    public void startSyncResult(String meaNum) {

        Logger.info(TAG,"-----------------开始同步结果数据---------------");

        startTimeout(2000);
        syncState = 2;

        if (deviceController != null) {
            deviceController.requestSyncData(meaNum, 3, 1, 0);
        }
    }

    /**
     * The counter is reset before registering, so the first tick counts from 0. The listener is
     * keyed by TAG.
     */
    public void startReceiving() {
        handshakeRetries = 0;
        TickTimer.getInstance().addListener(TAG, this);
    }

    /**
     * Removes the watchdog using the same TAG key used to add it.
     */
    public void stopReceiving() {
        TickTimer.getInstance().removeListener(TAG);
    }

    /**
     * MSG_CHECK posts 40005 with arg1 1 and obj set to pendingNum. pendingNum is blanked to ""
     * unless the requested file was found unsynced. Returning false lets Handler also run its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK:
                if (callbackHandler != null) {
                    if(!pendingResult){
                        pendingNum = "";
                    }
                    callbackHandler.obtainMessage(40005, 1, 0, pendingNum).sendToTarget();
                }
                break;
        }
        return false;
    }
}
