/*
 * Uploads stored data on a fixed schedule for as long as the service lives. startTimer, called
 * from onCreate, schedules UploadTask on a Timer: first after 10 minutes, then every 30 minutes.
 * onDestroy cancels the Timer so no later run starts. Each run checks the network first and skips
 * that round when no network is available.
 */
package com.draralor.vitaphone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.draralor.vitaphone.measure.UploadManager;
import com.draralor.vitaphone.util.NetworkUtils;
import com.bravitec.app.support.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManagerService extends Service implements UploadManager.UploadCallback {

    private final static String TAG = TimerManagerService.class.getSimpleName();

    private Timer timer;

    class UploadTask extends TimerTask {

        private Context context;

        public UploadTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the Timer's own thread, not the main thread; a skipped round is not retried
         * before the next period.
         */
        public void run() {
            if (NetworkUtils.isNetworkAvailable(this.context)) {
                Logger.info(TAG, "有网络开始上传数据");
                UploadManager uploader = new UploadManager();
                if (uploader != null) {
                    uploader.startUpload(1);
                }
            } else {
                Logger.info(TAG, "没有网络不能上传数据");
            }
        }

    }

    private void startTimer() {
        this.timer = new Timer();
        UploadTask task = new UploadTask(this);
        this.timer.schedule(task, 600000, 1800000);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onUploadFinished() {
    }

}
