/*
 * Downloads an app package from a URL given in the start intent, shows progress in a custom
 * notification and opens the installer when done. onStartCommand reads the extras, prepares the
 * target file, calls showNotification and then starts DownloadThread. DownloadThread runs download
 * off the main thread and reports to handler with what 1 (success) or 0 (exception). handler
 * updates the notification, launches installApk on success, stops the service, and in both cases
 * sends the broadcast named in the intent.
 */
package com.draralor.vitaphone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.bravitec.app.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppService extends Service {

    private final static String TAG = UpdateAppService.class.getSimpleName();
    private File apkFile;
    private String appName;
    private String downloadUrl;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Built from the BroadcastName extra; handler sends it after either outcome.
     */
    private Intent broadcastIntent;

    private class DownloadThread extends Thread {

        @Override
        public void run() {
            Message message = new Message();
            try {
                // Only a positive size counts as success; a zero-byte result sends no message at
                // all.
                long downloadSize = download(downloadUrl, apkFile.toString());
                if (downloadSize > 0) {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        String appPath;

        try {
            if (intent != null) {
                String broadcastName = intent.getStringExtra("BroadcastName");
                broadcastIntent = new Intent(broadcastName);
                appPath = intent.getStringExtra("KeyAppPath");
                appName = intent.getStringExtra("KeyAppName");
                downloadUrl = intent.getStringExtra("KeyDownUrl");
                Logger.info(TAG, "apppath:" + appPath);
                Logger.info(TAG, "appName:" + appName);
                Logger.info(TAG, "downUrl:" + downloadUrl);
                // appPath is used as a directory and joined to appName by plain concatenation, so
                // it must end with a path separator.
                File localFile = new File(appPath);
                if (!localFile.exists()) {
                    localFile.mkdirs();
                }
                apkFile = new File(appPath + appName);
                // An earlier file of the same name is removed so the download starts from an empty
                // file.
                if (this.apkFile.exists()) {
                    this.apkFile.delete();
                }
                // showNotification must run first: it creates notification, remoteViews and
                // notificationManager, which download and handler use.
                showNotification();
                startDownload();
            } else {
                Logger.info("yan", "intent==null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the default start mode; the else branch covers a restart that delivers a null
        // intent, which is only logged.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created while the service is constructed on the main thread, so results from DownloadThread
     * are handled there, where the notification and activity calls are made.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 下载完成
                    notificationManager.cancel(R.layout.update_app_notification_item);
                    installApk();
                    stopSelf();
                    break;

                case 0:// 下载失败
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(1, notification);
                    stopSelf();
                    break;
            }
            sendBroadcast(broadcastIntent);
        }
    };

    private void installApk() {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri data;
        // From API 24 on, file URIs cannot be handed to other apps, so a FileProvider content URI
        // with a read grant is passed instead.
        if (Build.VERSION.SDK_INT < 24) {
            data = Uri.fromFile(apkFile);
        } else {
            data = FileProvider.getUriForFile(VitaPhoneApplication.getInstance().getApplicationContext(), "com.draralor.vitaphone.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Needed because startActivity is called from a Service, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public long download(String url, String target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        // Asks for an unencoded body so that the reported content length counts the same bytes the
        // loop reads.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        int contentLength = conn.getContentLength();

        int code = conn.getResponseCode();
        // Only 404 is treated as failure here; any other code goes on to getInputStream.
        if (code == 404) {
            throw new Exception("fail!");
        }
        InputStream is = conn.getInputStream();
        FileOutputStream fileOutputStream = new FileOutputStream(target, false);
        byte[] buffer = new byte[1024];
        int readSize = 0;
        int totalReadSize = 0;
        int progress = 0;
        while ((readSize = is.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, readSize);
            totalReadSize += readSize;
            // 进度每增加3%刷新一次通知
            if (progress != 0 && (totalReadSize * 100L / contentLength - 3) < progress) {
                continue;
            }
            progress+=3;
            remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
            remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
            notification.contentView = remoteViews;
            notificationManager.notify(R.layout.update_app_notification_item, notification);
        }

        if (conn != null) {
            conn.disconnect();
        }
        is.close();
        fileOutputStream.close();
        return totalReadSize;
    }

    public void startDownload() {
        new DownloadThread().start();
    }

    public void showNotification() {
        notification = new Notification(android.R.drawable.stat_sys_download, appName+getString(R.string.public_is_downing),  System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;// 设置状态栏中的通知类型
        remoteViews = new RemoteViews(getPackageName(), R.layout.update_app_notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, appName+getString(R.string.public_is_downing));
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = remoteViews;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.update_app_notification_item, notification);
    }
}
