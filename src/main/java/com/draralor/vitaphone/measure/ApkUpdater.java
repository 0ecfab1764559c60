/*
 * Checks a server for a newer build of the app, downloads its APK on a background thread and opens
 * the system installer for it. fetchLatestVersion sends the request through UploadRequest, and the
 * reply arrives in onResponse, which parses it into updateInfo and compares it with the installed
 * version code so the check listener learns whether an update exists. downloadApk streams the file
 * into the download directory and reports percentages to the progress listener. installApk finds
 * the same file because both paths come from resolveApkFile for the same UpdateInfo.
 */
package com.draralor.vitaphone.measure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.bravitec.app.support.Logger;
import com.bravitec.app.util.AppVersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * APK升级模块
 */
public class ApkUpdater implements ResponseCallback {

    private static final String TAG = ApkUpdater.class.getSimpleName();

    private static ApkUpdater instance;

    /**
     * Creates one shared instance on first use; the Context passed on that first call is kept, and
     * later arguments are ignored.
     */
    public static ApkUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUpdater(context);
        }
        return instance;
    }

    private Context context;
    private UploadRequest uploadTask;
    /**
     * The download loop checks this after every chunk; once it is true the loop ends, the partial
     * file stays on disk and the stopped notification is sent.
     */
    private boolean cancelled = false;
    private String downloadDir;
    private int progress;

    public interface UpdateCheckListener {

        void onCheckResult(boolean needUpdate, UpdateInfo info);
    }

    public interface DownloadProgressListener {

        void onProgress(boolean begin, boolean notify, int percent);
    }

    private UpdateCheckListener checkListener;

    private DownloadProgressListener progressListener;

    private UpdateInfo updateInfo;


    public ApkUpdater(Context context) {
        this.context = context;
        uploadTask = new UploadRequest(this);
        updateInfo = new UpdateInfo();
        this.downloadDir = context.getResources().getString(R.string.path_download_apk);
    }

    /**
     * A null info produces no callback. Otherwise the listener gets true with the info only when
     * the server's version code is strictly greater than the installed one, and false with null
     * for an equal or older version.
     */
    private void compareVersion(UpdateInfo info) {
        if (info != null) {
            int versionCode = AppVersionUtil.getVersionCode(context);
            //新版本
            if (info.getVerCode() > versionCode) {
                if (checkListener != null) {
                    checkListener.onCheckResult(true, info);
                }
            } else {
                if (checkListener != null) {
                    checkListener.onCheckResult(false, null);
                }
            }
        }
    }

    /**
     * Inserts an underscore and the version name before the last four characters of the APK name,
     * e.g. "app.apk" with version "1.2" gives "app_1.2.apk". A name shorter than four characters
     * throws StringIndexOutOfBoundsException.
     */
    private String buildApkFileName(UpdateInfo info ) {
        String verName = info.getVerName();
        String apkName = info.getApkName();

        return apkName.substring(0, apkName.length() - 4) + "_" + verName + apkName.substring(apkName.length() - 4, apkName.length());
    }

    private File resolveApkFile(UpdateInfo info) throws IOException {
        String fileName = buildApkFileName(info);
        // File.getName shortens any name that contains a path separator, so this check rejects
        // names that would land outside downloadDir, as well as the "." and ".." entries.
        if (!new File(fileName).getName().equals(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            throw new IOException("Invalid apk file name: " + fileName);
        }
        return new File(downloadDir, fileName);
    }

    /**
     * 获取最新版本信息
     */
    public void fetchLatestVersion() {
        // Describes the running app to the server with values from resources; the result comes
        // back later in onResponse, not from this method.
        String appName = context.getResources().getString(R.string.update_apk_appname);
        int apiLevel = context.getResources().getInteger(R.integer.update_apk_apilevel);
        String device = context.getResources().getString(R.string.update_apk_device);
        String language = context.getResources().getString(R.string.update_apk_language);

        UpdateInfo info = new UpdateInfo();
        info.setAppName(appName);
        info.setMinApi(apiLevel);
        info.setDevice(device);
        info.setLang(language);

        uploadTask.checkUpdateApk(info);
    }

    @Override
    public void onResponse(int code, Object data, int urlId, int connectionId) {
        // Only a successful reply to the update check is handled; any other request id or a
        // non-zero code is ignored, and the check listener is not told.
        if (urlId == R.string.check_update_apk && code == 0) {

            if (data != null) {
                Logger.info(TAG, data.toString());
                updateInfo = UpdateInfo.createFromJSONObject((JSONObject) data);
                compareVersion(updateInfo);
            } else {
                Logger.info(TAG, "没有版本需要更新");
                if (checkListener != null) {
                    checkListener.onCheckResult(false, null);
                }
            }
        }
    }

    /**
     * 下载APK
     */
    public void downloadApk(UpdateInfo info) {
        // Returns at once; progress and the end of the download are reported only through the
        // progress listener, which is called on the worker thread.
        new DownloadThread(info).start();
    }

    public void setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCheckListener(UpdateCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * 安装APK
     */
    public void installApk(UpdateInfo info) {
        File toInstall;
        try {
            // An invalid file name is only logged and the install is skipped; if the file does not
            // exist, nothing happens either.
            toInstall = resolveApkFile(info);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (toInstall.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + toInstall.toString()), "application/vnd.android.package-archive");
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Downloads one APK; the URL is built from the info's version code and APK name, and the
     * target file from resolveApkFile, which is the file installApk later opens.
     */
    private class DownloadThread extends Thread {

        private UpdateInfo info;

        public DownloadThread(UpdateInfo info) {
            this.info = info;
        }

        @Override
        public void run() {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                //设置参数
                String downloadUrl = context.getResources().getString(R.string.download_apk_url,
                        String.valueOf(info.getVerCode()),
                        info.getApkName());
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A non-gzip encoding keeps the content length usable for progress
                conn.setRequestProperty("Accept-Encoding", "haha");

                //得到输入流
                conn.connect();
                int length = conn.getContentLength();

                inputStream = conn.getInputStream();

                File path = new File(downloadDir);
                if (!path.exists()) {
                    path.mkdir();
                }
                File file = resolveApkFile(info);
                // Passing false truncates an earlier file of the same name, so a new download
                // overwrites a previous partial one.
                outputStream = new FileOutputStream(file, false);
                byte buffer[] = new byte[1024];
                //读取到的数据长度
                int len = 0;
                int sunread = 0;
                //开始读取
                do {
                    len = inputStream.read(buffer);
                    sunread += len;
                    // Bytes read so far divided by the reported total, e.g. 1024 of 2048 bytes
                    // gives 50.
                    progress = (int) (sunread / (float) length * 100);
                    Logger.info(TAG, "length = " + length + " /progress = " + progress);
                    if (progressListener != null) {
                        progressListener.onProgress(true, false, progress);
                    }
                    // read returns -1 at the end of the stream; the listener then gets notify=true
                    // with 100, and the return still runs the finally block, which closes both
                    // streams.
                    if (len < 0) {
                        if (progressListener != null) {
                            progressListener.onProgress(true, true, 100);
                        }
                        // Download finished: streams are closed, no failure notification
                        return;
                    }

                    outputStream.write(buffer, 0, len);
                } while (!cancelled);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }

                } catch (Exception e) {
                    // ignored
                }
            }
            // Reached only after cancellation or an exception, because a finished download returns
            // inside the loop; begin=false with 0 tells the listener the download stopped.
            if (progressListener != null) {
                progressListener.onProgress(false, false, 0);
            }
        }

    }
}
