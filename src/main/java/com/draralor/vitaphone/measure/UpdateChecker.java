/*
 * Asks the server for the newest app version, keeps the result in one shared UpdateInfo along with
 * an update state, and starts a download service for the new APK. fetchLatestVersion sends the
 * check; onResponse copies the parsed reply into updateInfo, and compareVersion sets its state and
 * tells the listener. downloadApk passes the URL, path and file name to UpdateAppService and
 * registers a receiver for its completion broadcast, which sets the state back to new.
 */
package com.draralor.vitaphone.measure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.draralor.vitaphone.service.UpdateAppService;
import com.bravitec.app.config.UrlUtils;
import com.bravitec.app.support.Logger;
import com.bravitec.app.util.AppVersionUtil;

import org.json.JSONObject;

/**
 * 版本更新模块
 */

public class UpdateChecker implements ResponseCallback {

    private static final String TAG = UpdateChecker.class.getSimpleName();
    private static  UpdateChecker instance;
    public UpdateListener listener;

    public interface UpdateListener{
        void onUpdateChecked(boolean needToUpdate, UpdateInfo info);
    }

    private Context context;
    /**
     * Kept across checks and read by downloadApk and getUpdateInfo, so a check has to succeed
     * before a download builds a usable URL.
     */
    private UpdateInfo updateInfo;
    private UploadRequest uploadTask;

    /**
     * Creates one shared instance on first use; it keeps the Context from that first call.
     */
    public static UpdateChecker getInstance(Context context){
        if(instance == null){
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    public UpdateChecker(Context context) {
        this.context = context;
        this.updateInfo = new UpdateInfo();
        uploadTask = new UploadRequest(this);
    }

    private void compareVersion(UpdateInfo info) {
        if (info != null) {
            int versionCode = AppVersionUtil.getVersionCode(context);
            //新版本
            if (info.getVerCode() > versionCode) {
                // The state is set on the info passed in, which is updateInfo when the call comes
                // from onResponse.
                info.setUpdateState(UpdateInfo.UPDATE_STATE_NEW);
                if (listener != null) {
                    listener.onUpdateChecked(true,info);
                }
            } else {
                info.setUpdateState(UpdateInfo.UPDATE_STATE_NOT_NEW);
                if (listener != null) {
                    listener.onUpdateChecked(false,null);
                }
            }
        }
    }

    /**
     * 获取最新版本信息
     */
    public void fetchLatestVersion() {
        String appName = context.getResources().getString(R.string.update_apk_appname);
        int apiLevel = context.getResources().getInteger(R.integer.update_apk_apilevel);
        String device = context.getResources().getString(R.string.update_apk_device);
        String language = context.getResources().getString(R.string.update_apk_language);

        UpdateInfo info = new UpdateInfo();
        info.setAppName(appName);
        info.setMinApi(apiLevel);
        info.setDevice(device);
        info.setLang(language);
        Logger.info(TAG, "获取最新apk、");
        uploadTask.checkUpdateApk(info);
    }

    @Override
    public void onResponse(int code, Object data, int urlId, int connectionId) {
        Logger.info(TAG, "state:" + code);
        if (urlId == R.string.check_update_apk && code == 0) {
            // A body whose text is "null" counts as no data, and the listener hears that no update
            // exists.
            if(data !=null && !TextUtils.equals(String.valueOf(data),"null")){
                UpdateInfo info = UpdateInfo.createFromJSONObject((JSONObject) data);
                // Copies the fields into the existing updateInfo instead of replacing it, so a
                // reference taken earlier from getUpdateInfo sees the new values.
                updateInfo.setApkName(info.getApkName());
                updateInfo.setAppName(info.getAppName());
                updateInfo.setLang(info.getLang());
                updateInfo.setAppType(info.getAppType());
                updateInfo.setVerName(info.getVerName());
                updateInfo.setVerCode(info.getVerCode());
                updateInfo.setMinApi(info.getMinApi());
                updateInfo.setLog(info.getLog());
                compareVersion(updateInfo);
            }else {
                Logger.info(TAG,"没有版本需要更新");
                if(listener!=null){
                    listener.onUpdateChecked(false,null);
                }
            }


        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 下载APK
     */
    public void downloadApk(){
        UpdateReceiver mUpdateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draralor.vitaphone.manager.UpdateAppManager");
        // Every call registers a new receiver; it listens for the same action name that is passed
        // to the service as BroadcastName.
        context.registerReceiver(mUpdateReceiver, filter);
        StringBuffer apkName = new StringBuffer();
        // The remote file name joins the APK name, version code and app type with dots, e.g.
        // "app", 12 and "apk" give "app.12.apk", while the saved file is the APK name plus ".apk".
        apkName.append(updateInfo.getApkName()).append(".")
                .append(updateInfo.getVerCode()).append(".")
                .append(updateInfo.getAppType());
        String downloadUrl = UrlUtils.getBaseUrl() + context.getString(R.string.download_apk_url,
                String.valueOf(updateInfo.getAppName()),
                updateInfo.getVerName(),
                apkName.toString());
        String downPath = context.getString(R.string.path_download_apk);
        String downName = updateInfo.getApkName() + ".apk";
        String downBroName = "com.draralor.vitaphone.manager.UpdateAppManager";// 广播名称
        Intent intent = new Intent(context, UpdateAppService.class);
        intent.putExtra("KeyAppPath",
                downPath);// 应用存储路径
        intent.putExtra("KeyAppName",
                downName);// 应用名称
        intent.putExtra("KeyDownUrl",
                downloadUrl);// 下载地址
        intent.putExtra("BroadcastName",
                downBroName);// 应用完成后通知广播
        context.startService(intent);
        if(updateInfo!=null){
            // Marks the download as running; UpdateReceiver sets the state back to new when the
            // service broadcasts.
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_DOWNLOAD_ING);
        }
    }



    public UpdateInfo getUpdateInfo(){
        return this.updateInfo;
    }


    public class UpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action sets the state back to new, whatever the
            // download's outcome.
            updateInfo.setUpdateState(UpdateInfo.UPDATE_STATE_NEW);
        }
    }
}
