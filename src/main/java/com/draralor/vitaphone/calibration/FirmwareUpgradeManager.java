/*
 * Drives a watch firmware upgrade as a chain of Bluetooth requests and replies, where upgradeState
 * names the reply currently awaited. A version reply (16) leads to a battery request. If the
 * battery reply (17) has bit 1 set, the firmware MD5 is sent as text; its ack (94) leads to
 * readStatus. The batch-number reply (48) leads to setLevel, and the start response (30, status 0)
 * begins sending 100-byte chunks indexed by batchNumber. Each chunk ack (31) saves progress to
 * DevicePrefs and sends the next chunk; when no bytes remain, setPower follows, and a nonzero 30
 * ends the upgrade.
 */
package com.draralor.vitaphone.calibration;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.bean.WatchVersionBean;
import com.draralor.vitaphone.device.DeviceCommands;
import com.draralor.vitaphone.device.bluetooth.BluetoothConnection;
import com.draralor.vitaphone.download.FileDownloader.DownloadListener;
import com.draralor.vitaphone.measure.record.RandomAccessReader;
import com.draralor.vitaphone.util.BitUtil;
import com.draralor.vitaphone.util.DevicePrefs;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.Md5Utils;

/**
 * 手表固件升级流程管理
 */
public class FirmwareUpgradeManager implements ResponseCallback, DownloadListener, BluetoothConnection.BluetoothCallback {

    private static final String TAG = FirmwareUpgradeManager.class.getSimpleName();
    private Handler handler;
    private BluetoothConnection bluetoothHelper;
    private DeviceCommands deviceController;

    private Context context;

    /**
     * The values 1 to 7 follow the order of the chain: MSG, CONFIG, MD5, NPCK, LEVEL, BIN, POWER.
     * 0 means no reply is awaited.
     */
    private final int UPGRADE_STATE_NONE = 0;
    private final int UPGRADE_STATE_MD5 = 3;
    private final int UPGRADE_STATE_CONFIG = 2;
    private final int UPGRADE_STATE_MSG = 1;
    private final int UPGRADE_STATE_NPCK = 4;
    private final int UPGRADE_STATE_LEVEL = 5;
    private final int UPGRADE_STATE_BIN = 6;
    private final int UPGRADE_STATE_POWER = 7;

    /**
     * Index of the current 100-byte chunk. The byte offset is batchNumber*100, so batch 3 reads
     * from byte 300.
     */
    private int batchNumber;
    /**
     * Batch number recorded when the first resend of a failing run is requested.
     */
    private int savedBatchNumber;
    /**
     * Buffer refilled for each chunk; it must hold at least 100 bytes.
     */
    private byte[] firmwareBytes;

    private int upgradeState;
    private CountDownTimer timeoutTimer;
    private String firmwareFilePath;
    /**
     * DevicePrefs key under which the stage and the last acknowledged batch are stored.
     */
    private String recordKey;

    private String firmwarePath;
    private int stage;
    /**
     * Reads firmware chunks by offset; it is closed when the end response arrives.
     */
    private RandomAccessReader firmwareChunker;
    /**
     * Counts resends in the current run and is reset when a chunk is acknowledged.
     */
    private int retryCount;
    private String firmwareName;

    public void release() {
        if (bluetoothHelper != null) {
            bluetoothHelper.removeListener(this);
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onResponse(int code, Object data, int urlId, int connectionId) {
        // stage is set to 4 before the comparison, so requestVersion() runs only while the stage
        // saved for recordKey is below 4.
        stage = 4;
        if (stage > DevicePrefs.getStage(recordKey)) {
            // The version reply (16) that this request triggers starts the rest of the chain in
            // onMessage.
            deviceController.requestVersion();
        }
    }

    @Override
    public void onResult(boolean success, String tag, String md5) {
        if (success) {
            if (Md5Utils.equalsMd5(firmwarePath, firmwareName)) {
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // 固件版本号
            case 16:

                // The timer is cancelled whatever the state, but the MSG state is cleared only if
                // this reply was awaited.
                if (upgradeState == UPGRADE_STATE_MSG) {
                    upgradeState = UPGRADE_STATE_NONE;
                }

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

                WatchVersionBean watchVersionBean = (WatchVersionBean) msg.obj;
                Logger.info(TAG, "固件版本号：" + watchVersionBean);

                // This reply does not check upgradeState, so a late version reply still requests the
                // battery level and moves to CONFIG.
                deviceController.requestBattery();
                upgradeState = UPGRADE_STATE_CONFIG;
                break;
            // 手表电量
            case 17:

                if (upgradeState == UPGRADE_STATE_CONFIG) {
                    upgradeState = UPGRADE_STATE_NONE;
                }

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

                int config = msg.arg1;
                Logger.info(TAG, "手表电量：" + config);

                // Only when bit 1 of arg1 is set does the chain continue. Otherwise upgradeState
                // stays NONE and no further request is sent.
                if (BitUtil.isBitSet(config, 1)) {
                    String firmwareMD5 = Md5Utils.md5OfFile(firmwareFilePath);
                    Logger.info(TAG, "MD5:" + firmwareMD5);
                    deviceController.sendText(firmwareMD5);
                    upgradeState = UPGRADE_STATE_MD5;
                }

                break;
            // 指令发送成功
            case 94:
                Logger.info(TAG, "指令发送成功！");

                // Other acks are only logged; only an ack in MD5 state moves on to readStatus.
                if (upgradeState == UPGRADE_STATE_MD5) {
                    upgradeState = UPGRADE_STATE_NONE;
                    Logger.info(TAG, "指令发送成功！开始发送MTK开始命令");

                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }

                    deviceController.readStatus();
                    upgradeState = UPGRADE_STATE_NPCK;
                }
                break;
            // 获取批次号
            case 48:
                // If arg1 is 0 the state stays NONE and the chain stops. Otherwise the transfer
                // starts at the batch in arg2, so arg2 5 makes the first chunk start at byte 500.
                if (upgradeState == UPGRADE_STATE_NPCK) {
                    upgradeState = UPGRADE_STATE_NONE;

                    int isSuccess = msg.arg1;
                    if (isSuccess == 0) {
                        Logger.info(TAG, "获取批次号失败");
                    } else {
                        Logger.info(TAG, "获取到的批次号为：" + msg.arg2);
                        batchNumber = msg.arg2;
                        deviceController.setLevel(batchNumber);
                        upgradeState = UPGRADE_STATE_LEVEL;
                    }
                }
                break;
            // 固件开始/结束传输响应
            case 30:
                // Code 30 answers both setLevel (start) and setPower (end). Status 0 sends the
                // chunk at batchNumber; any other status closes the reader and reports completion.
                if (upgradeState == UPGRADE_STATE_LEVEL || upgradeState == UPGRADE_STATE_POWER) {
                    upgradeState = UPGRADE_STATE_NONE;
                }

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

                int status = msg.arg1;
                Logger.info(TAG, "固件开始/结束传输响应:" + status);
                if (status == 0) {
                    Logger.info(TAG, "固件开始" + status);
                    // readAt fills the buffer from offset batchNumber*100 with up to 100 bytes and
                    // returns the count sent.
                    int readCount = firmwareChunker.readAt(firmwareBytes, batchNumber * 100, 100);
                    deviceController.writeBytes(batchNumber, firmwareBytes, readCount);
                    upgradeState = UPGRADE_STATE_BIN;
                } else {
                    firmwareChunker.close();
                    Logger.info(TAG, "结束传输响应:" + status);
                    DialogUtils.showToast(context, "固件升级完成");
                    if (handler != null) {
                        handler.obtainMessage(40001, "本机升级完成").sendToTarget();
                    }
                }
                break;
            // 传送mtk数据状态
            case 31:
                if (upgradeState == UPGRADE_STATE_BIN) {
                    upgradeState = UPGRADE_STATE_NONE;
                }

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }

                int resultCode = msg.arg1;
                Logger.info(TAG, "传送mtk数据状态：" + resultCode);

                // Only result 0 advances; other codes leave the state NONE with nothing sent.
                if (resultCode == 0) {
                    if (retryCount != 0) {
                        retryCount = 0;
                    }

                    // Progress is saved before the increment, so the stored batch is the last one
                    // the watch acknowledged.
                    DevicePrefs.saveProgress(recordKey, stage, batchNumber);
                    if (handler != null) {
                        String result = "完成批次号：" + batchNumber;
                        handler.obtainMessage(40001, result).sendToTarget();
                    }

                    batchNumber++;
                    Logger.info(TAG, "批次号：" + batchNumber);
                    int readCount = firmwareChunker.readAt(firmwareBytes, batchNumber * 100, 100);
                    // A count of 0 or less means the file is exhausted. With 10 chunks (0 to 9),
                    // batch becomes 10, the read returns nothing, and setPower(9) is sent with the
                    // last batch.
                    if (readCount > 0) {
                        deviceController.writeBytes(batchNumber, firmwareBytes, readCount);
                        upgradeState = UPGRADE_STATE_BIN;
                    } else {
                        deviceController.setPower(batchNumber - 1);
                        upgradeState = UPGRADE_STATE_POWER;
                    }
                }
                break;

            // 数据包重发
            case 95:
                // Resend requests are honoured only in BIN state. Resends happen while retryCount
                // is 0, 1 or 2; a fourth request is only logged.
                if (upgradeState == UPGRADE_STATE_BIN) {
                    if (retryCount == 0) {
                        savedBatchNumber = batchNumber;
                    }
                    Logger.info(TAG, "重发次数：" + retryCount + ",批次号：" + batchNumber);
                    if (retryCount < 3) {
                        int readCount = firmwareChunker.readAt(firmwareBytes, batchNumber * 100, 100);
                        if (readCount > 0) {
                            deviceController.writeBytes(batchNumber, firmwareBytes, readCount);
                            upgradeState = UPGRADE_STATE_BIN;
                        } else {
                            deviceController.setPower(batchNumber - 1);
                            upgradeState = UPGRADE_STATE_POWER;
                        }
                        retryCount++;
                    } else {
                        Logger.info(TAG, "重发次数失败：" + retryCount);
                    }
                }
                break;
            case 37:
                /**
                 * 0 固件升级成功，1 固件升级失败，2 MD5校验成功，3 MD5 校验失败
                 */
                String resultText = null;
                // arg1 values outside 0 to 3 leave resultText null for both the log and the toast.
                switch (msg.arg1){
                    case 0:
                        resultText = "固件升级成功";
                        break;
                    case 1:
                        resultText = "固件升级失败";
                        break;
                    case 2:
                        resultText = "MD5校验成功";
                        break;
                    case 3:
                        resultText = "MD5校验失败";
                        break;
                }
                Logger.info(TAG,resultText);
                DialogUtils.showToast(context,resultText);
                break;
        }
    }
}
