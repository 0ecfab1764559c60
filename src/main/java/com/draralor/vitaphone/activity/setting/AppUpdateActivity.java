/*
 * Checks for, downloads and installs a newer app build. On create it takes the ApkUpdater
 * singleton, registers this activity for the check result and download progress, and calls
 * fetchLatestVersion. onCheckResult sets whether the download button can be clicked and keeps the
 * newer UpdateInfo in latestInfo. Progress callbacks become message 10000 on a Handler, where arg1
 * marks the installing stage and arg2 carries the percentage. When arg1 is 1, the download button
 * is swapped for the install button, which installs latestInfo.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.UpdateInfo;
import com.draralor.vitaphone.measure.ApkUpdater;
import com.draralor.vitaphone.measure.UpdateChecker;
import com.bravitec.app.support.Logger;

public class AppUpdateActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        ApkUpdater.DownloadProgressListener, ApkUpdater.UpdateCheckListener {
    private static final String TAG = AppUpdateActivity.class.getSimpleName();

    /**
     * 进度
     */
    private TextView progressText;

    /**
     * 版本名
     */
    private TextView versionNameText;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 提示
     */
    private TextView tipsText;

    /**
     * 更新信息
     */
    private UpdateInfo updateInfo;

    /**
     * 下载
     */
    private Button downloadButton;

    /**
     * 更新
     */
    private Button updateButton;

    /**
     * 版本管理
     */
    private ApkUpdater updateManager;

    /**
     * 最新版本
     */
    private UpdateInfo latestInfo;

    /**
     * 消息接受
     */
    private Handler handler;

    /**
     * 检测版本
     */
    private UpdateChecker updateDialog;

    /***
     * 标题
     */
    @SuppressLint("ResourceAsColor")
    private void initTitleAndUpdater() {
        setTitleText(getString(R.string.public_version_update));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

        handler = new Handler(this);
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        updateDialog = new UpdateChecker(this);
        // latestInfo starts as an empty UpdateInfo and is replaced only when the check reports
        // that an update is needed.
        latestInfo = new UpdateInfo();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        progressText = (TextView) findViewById(R.id.tvProgress);
        versionNameText = (TextView) findViewById(R.id.tv_version_name);
        tipsText = (TextView) findViewById(R.id.tv_version_tips);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);

        downloadButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
    }


    private void startVersionCheck(){
        Logger.info(TAG, "go here");
        updateManager = ApkUpdater.getInstance(this);
        // The check listener is registered before fetchLatestVersion, so that the result is
        // delivered to this activity.
        updateManager.setCheckListener(this);
        updateManager.fetchLatestVersion();
        updateManager.setProgressListener(this);
    }

    @Override
    public void onCheckResult(boolean isNeedUpdate, UpdateInfo updateInfo) {
        // Only a needed update stores the new info; otherwise the button is made unclickable and
        // latestInfo keeps its earlier value.
        if(isNeedUpdate){
            downloadButton.setClickable(true);
            downloadButton.setText(R.string.can_update);
            latestInfo = updateInfo;
        }else{
            downloadButton.setClickable(false);
            downloadButton.setText(R.string.can_not_update);
        }
    }

    @Override
    public void onProgress(boolean isDownloading, boolean isInstalling, int progress) {
        Logger.info(TAG, "progress = " + progress);
        // Callbacks with isDownloading false post nothing; arg1 becomes 1 once isInstalling is
        // true, and arg2 carries the progress value.
        if(isDownloading){
            if(!isInstalling){
                handler.obtainMessage(10000,0,progress).sendToTarget();
            }else{
                handler.obtainMessage(10000,1,progress).sendToTarget();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            if (msg.arg1 == 0 ) {
                // The progress bar max is 100, so arg2 is shown both as a number and as bar
                // progress; for example, 42 shows "42" and fills 42 of 100.
                progressText.setText("" + msg.arg2);
                progressBar.setProgress(msg.arg2);
            } else {
                // Once installing is reported, the display is forced to 100, and the install
                // button replaces the download button.
                progressText.setText("100");
                progressBar.setProgress(100);
                tipsText.setText(getString(R.string.app_update_click_update));
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_download:
            updateManager.downloadApk(latestInfo);
            // The button is disabled right after starting the download, so repeated taps don't
            // start more downloads; handleMessage enables it again only while hiding it.
            downloadButton.setEnabled(false);
            tipsText.setText(getString(R.string.app_update_down_ing));
            break;
        case R.id.btn_update:
            // The install uses the same latestInfo that was passed to downloadApk.
            updateManager.installApk(latestInfo);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleAndUpdater();
        setContentView(R.layout.activity_app_update);
        initViews();
        // The check starts only after initViews, because onCheckResult writes to downloadButton.
        startVersionCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
