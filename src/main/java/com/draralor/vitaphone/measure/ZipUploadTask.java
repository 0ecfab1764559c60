/*
 * Uploads one file anonymously on a TaskRunner worker. run compresses filePath to filePath + ".gz"
 * if that archive does not exist yet, then passes the account and the archive path to
 * anonymousUpload. The reply is only logged, so a failed upload is not retried. The first
 * constructor argument is not stored.
 */
package com.draralor.vitaphone.measure;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.util.GzipUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.support.TaskRunner;

import java.io.File;

/**
 * gz压缩包上传
 */
public class ZipUploadTask implements ResponseCallback, Runnable {
    private static final String TAG = ZipUploadTask.class.getSimpleName();

    private String filePath;
    private UploadRequest requestManager;
    private String account;

    public ZipUploadTask(String chronic, String acc, String paths) {
        this.account = acc;
        this.filePath = paths;
        requestManager = new UploadRequest(this);
    }

    public void execute() {
        TaskRunner.submit(this);
    }

    @Override
    public void onResponse(int state, Object obj, int urlId, int connectionId) {
        if (urlId == R.string.anonymous_upload) {
            Logger.info(TAG, "state:" + state);
        }
    }

    @Override
    public void run() {
        try {
            String gunFile = filePath + ".gz";
            File gzFile = new File(gunFile);
            if (!gzFile.exists()) {
                File file = new File(filePath);
                try {
                    // A compression failure is logged and ends the task without uploading.
                    GzipUtils.compressFile(file, false);
                } catch (Exception e) {
                    Logger.info(TAG, e.toString());
                    return;
                }
            }

            if (requestManager != null) {
                // An archive that already existed is sent as it is, without recompressing.
                requestManager.anonymousUpload(account, gunFile);
            }

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            e.printStackTrace();
        }

    }
}
