/*
 * Resends measurement files listed in WaitUploadFileTable. resumePendingUploads reads all entries
 * for the logged-in account and submits one task per entry to TaskRunner. Each task's run makes
 * sure a .gz copy of the file exists, compressing it if needed. Upload replies decide what happens
 * to the entry: state 0 or 402 deletes it, 1002 writes it back, and any other state leaves it as
 * it is.
 */
package com.draralor.vitaphone.measure;

import android.app.Activity;
import android.content.Context;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.WaitUploadFileTable;
import com.draralor.vitaphone.util.GzipUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.TaskRunner;

import java.io.File;
import java.util.List;

/**
 * 补传任务
 */
public class PendingUploadTask implements ResponseCallback, Runnable {
    private static final String TAG = PendingUploadTask.class.getSimpleName();

    private UploadRequest requestManager;
    private WaitUploadFileTable uploadRecord;


    public PendingUploadTask(String account, String measureType, String fileName) {
        requestManager = new UploadRequest(this);
        uploadRecord = new WaitUploadFileTable();
        uploadRecord.setAccount(account);
        uploadRecord.setMeasureType(measureType);
        uploadRecord.setFileName(fileName);
    }

    public static void resumePendingUploads(Context context) {
        // The context must be an Activity whose application is a VitaPhoneApplication.
        String account = ((VitaPhoneApplication) ((Activity) context).getApplication())
                .getUserInfo().getAccount();
        List<WaitUploadFileTable> uploadFileList = WaitUploadFileTable.findAll(account);
        // A null or empty list means there is nothing to resume.
        if (uploadFileList == null || uploadFileList.size() == 0) {
            return;
        }
        for (int i = 0; i < uploadFileList.size(); i++) {
            // Each task builds a fresh record from the entry's account, type and file name instead
            // of reusing the loaded object.
            PendingUploadTask ert = new PendingUploadTask(uploadFileList.get(i).getAccount(),
                    uploadFileList.get(i).getMeasureType(), uploadFileList.get(i).getFileName());
            ert.execute();
        }
    }

    public void execute() {
        TaskRunner.submit(this);
    }

    @Override
    public void onResponse(int state, Object obj, int urlId, int connectionId) {
        Logger.info(TAG, "state:" + state);
        if (urlId == R.string.upload) {
            if (state == 0) { // 上传成功
                WaitUploadFileTable.delete(uploadRecord);
            } else if (state == 402) {
                WaitUploadFileTable.delete(uploadRecord);
            } else if (state == 1002) {
                // State 1002 keeps the entry in the table through updateOrInsert.
                WaitUploadFileTable.updateOrInsert(uploadRecord);
            }
        }
    }

    @Override
    public void run() {
        Logger.info(TAG, uploadRecord.toString());
        try {
            // 压缩文件
            String filePath = uploadRecord.getFileName();
            // The archive path is the file path with ".gz" appended, e.g. a/b.dat becomes
            // a/b.dat.gz, and an existing archive is reused without recompressing.
            String gzFilePath = filePath + ".gz";
            File gzFile = new File(gzFilePath);
            if (!gzFile.exists()) {
                File file = new File(filePath);
                try {
                    GzipUtils.compressFile(file, false);
                } catch (Exception e) {
                    Logger.info(TAG, e.toString());
                    // A compression failure ends this run and leaves the table entry untouched.
                    return;
                }
            }

            if (requestManager != null) {
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
