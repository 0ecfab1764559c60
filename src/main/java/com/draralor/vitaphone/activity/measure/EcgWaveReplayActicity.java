/*
 * Replays a stored ECG recording as a moving waveform, downloading its gzip file first if no local
 * copy exists. After onCreate reads the intent extras, builds the local path and asks for
 * permission 209, onGranted calls loadReplayFile, which either hands the file to
 * EcgFileReplayManager or fetches it with FileDownloader. A successful download posts message
 * 10100, so handleMessage checks the file and starts the replay on the handler's thread.
 * onReplayResult then feeds the decoded beans to EcgReplayView. The shared replayState field, set
 * by these callbacks, decides what the replay button does: 2 restarts the view, 1 deletes any
 * cached file and downloads again.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.EcgReplayBean;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.measure.record.EcgFileReplayManager;
import com.draralor.vitaphone.permission.PermissionUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.widget.wave.EcgReplayView;
import com.bravitec.app.config.UrlUtils;
import com.bravitec.app.support.Logger;

import java.io.File;
import java.util.List;

/**
 * 心电波形回放页面
 */

public class EcgWaveReplayActicity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        FileDownloader.DownloadListener, EcgFileReplayManager.ReplayCallback,
        PermissionUtil.PermissionCallback, EcgReplayView.OnReplayListener {

    private static final String TAG = EcgWaveReplayActicity.class.getSimpleName();
    private VitaPhoneApplication   app;
    private EcgReplayView replayView;
    private ImageButton replayButton;
    private View        infoLayout;
    private TextView    infoText;
    private EcgFileReplayManager replayLoader;
    /**
     * Together these locate the file: downloadDir ends with the account plus "/", and fileName is
     * the fid plus ".txt.gz" (fid 123 gives "123.txt.gz").
     */
    private String downloadDir = null;
    private String fileName    = null;
    private long   fileFid     = 0l;
    private long   startTime   = 0l;
    private String userAccount = null;
    private long   userPid     = 0l;
    private boolean replayPaused = false;
    private Handler handler;

    /**
     * While the state is still 0, meaning no load has succeeded or failed yet, the replay button
     * does nothing.
     */
    private volatile int replayState = 0; // 0:第一次进来; 1:可点击重新下载; 2:可点击重新加载

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the manager, so a replay result that arrives after
        // destruction is not delivered here.
        replayLoader.setCallback(null);
        if (replayView != null) {
            replayView.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_replay);
        initData();
        initTitleBar();
        initViews();
        // Loading starts only in onGranted for request code 209; onDenied is empty, so the page
        // stays blank on denial.
        PermissionUtil.requestPermission(this,209,this);
    }

    private void initData() {
        app = (VitaPhoneApplication) getApplication();
        handler = new Handler(this);
        Intent intent = getIntent();
        fileFid = intent.getLongExtra("file_fid", 0l);
        startTime = intent.getLongExtra("start_time", 0l);
        fileName = fileFid + ".txt.gz";
        userAccount = intent.getStringExtra("user_account");
        userPid = intent.getLongExtra("user_pid", 0l);
        // When no account is passed, the logged-in user's account and pid are used, so the local
        // path and the download URL both refer to that user.
        if(TextUtils.isEmpty(userAccount)){
            userAccount = app.getUserInfo().getAccount();
            userPid = app.getUserInfo().getPid();
        }
        downloadDir = getResources().getString(R.string.download_measure_data_path) + userAccount + "/";

        replayLoader = new EcgFileReplayManager();
        replayLoader.setCallback(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitleBar() {
        setTitle(R.string.ecg_replay);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    private void initViews() {
        replayView = (EcgReplayView) findViewById(R.id.ecg_replay_wave);

        replayView.setOnReplayEcgVaveListener(this);
        replayView.setSampleRate(500);
        infoLayout = findViewById(R.id.view);
        infoLayout.setVisibility(View.GONE);
        replayButton = (ImageButton) findViewById(R.id.ib_replay);
        replayButton.setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.tv_info);
    }

    private void loadReplayFile() {
        // Uses the same directory and name that the download writes to, so a file fetched earlier
        // is reused without network access.
        File file = new File(downloadDir, fileName);
        // 判断文件是否存在
        if (file.exists()) {   // 文件存在，直接回放
            DialogUtils.showLoadingDialog(this, getString(R.string.public_wait));
            replayLoader.startReplay(file);
        } else {    // 文件不存在，先下载
            // The server path is formatted from a string resource with pid and fid passed as
            // strings, then appended to the base URL.
            String ecgFileUrl = UrlUtils.getBaseUrl() + getString(R.string.get_measure_data_file, "" + userPid, "" + fileFid);
            // Holds the full path including the .txt.gz suffix, which is the same path
            // handleMessage checks after the download.
            String fileNameWithoutSuffix = downloadDir+fileName;
            downloadReplayFile(ecgFileUrl,fileNameWithoutSuffix);
        }
    }

    @Override
    public void onResult(boolean success,String fileUrl,String path) {
        // Success is routed through the handler so that the file check and the replay start run on
        // the thread that created it in initData.
        if (success) {
            handler.sendEmptyMessage(10100);
        } else {
            DialogUtils.dismissLoadingDialog();
            replayState = 1;
            infoLayout.setVisibility(View.VISIBLE);
            infoText.setText(R.string.data_exception_please_download_again);
        }
    }

    //文件下载
    private void downloadReplayFile(String url,String absolutePathWithoutSuffix) {
        if(NetworkUtils.isNetworkAvailable(this)){
            DialogUtils.showLoadingDialog(this,  this.getString(R.string.public_wait));
            FileDownloader.download(url, absolutePathWithoutSuffix,this);
        }else{
            replayState = 1;
            infoLayout.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.net_error));

        }
    }

    @Override
    public void onReplayResult(final boolean success, final List<EcgReplayBean> data) {
        // The views are changed inside runOnUiThread, so the manager may call this method from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissLoadingDialog();
                // A successful result with an empty or null list counts as a failure and offers a
                // fresh download.
                if (success && data != null && data.size() > 0) {
                    replayState = 2;
                    replayView.setData(0, data);
                    replayView.start();
                } else {
                    replayState = 1;
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setText(R.string.data_exception_please_download_again);
                }
            }
        });
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            case 209:
                loadReplayFile();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public void onReplayFinished() {
        // Setting state 2 lets the button replay the data already held by the view, without
        // reading the file again.
        replayState = 2;
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(R.string.replay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10100:
                Logger.info(TAG, "下载完成:" + fileName);
                File file = new File(downloadDir, fileName);
                // 判断文件是否存在
                if (file.exists()) {
                    replayLoader.startReplay(file);
                } else {
                    DialogUtils.dismissLoadingDialog();
                    replayState = 1;
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setText(R.string.data_exception_please_download_again);
                    DialogUtils.showToast(this, getString(R.string.report_ecg_not_replay_file));
                }
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the activity started with request code 1000 returns, permission 209 is requested
        // again, which reaches loadReplayFile through onGranted.
        if (requestCode == 1000) {
            PermissionUtil.requestPermission(this, 209, EcgWaveReplayActicity.this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_replay:
                if (replayState == 2) {
                    infoLayout.setVisibility(View.GONE);
                    replayView.start();
                } else if (replayState == 1) {
                    infoLayout.setVisibility(View.GONE);
                    String ecgFileUrl = UrlUtils.getBaseUrl() + getString(R.string.get_measure_data_file, "" + userPid, "" + fileFid);
                    String fileNameWithoutSuffix = downloadDir+fileName;
                    File file = new File(fileNameWithoutSuffix);
                    // The old copy is removed first, so a damaged cached file cannot satisfy the
                    // existence check again.
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadReplayFile(ecgFileUrl,fileNameWithoutSuffix);
                }
                break;
        }
    }
}
