/*
 * Shows one heart-rate measurement as a chart, with its average, maximum and minimum values.
 * initData reads the record and its data file name from the intent. If the file is already stored
 * locally it is read at once; otherwise FileDownloader fetches it and onResult starts the read.
 * Either way, a loading popup is posted 100 ms later through the Handler. The chart is drawn when
 * the values arrive, but no sooner than 1000 ms after that point. showHrChart then takes the
 * statistics from HrView and dismisses the popup.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.reportbeans.ListViewHrDataBean;
import com.draralor.vitaphone.dialog.RotatePopupWindow;
import com.draralor.vitaphone.download.FileDownloader;
import com.draralor.vitaphone.measure.record.RecordFile;
import com.draralor.vitaphone.measure.record.ReplayPlayer;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DensityUtils;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.TempStatusView;
import com.draralor.vitaphone.views.chat.HrView;

import java.io.File;
import java.util.List;

public class HrSingleMeasureActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener,
        FileDownloader.DownloadListener {

    private TextView hrValueView;

    private TextView maxHrView;

    private TextView minHrView;

    private TempStatusView statusView;

    private HrView hrChartView;

    private TextView dateTimeView;

    private ListViewHrDataBean hrData;

    private String userAccount;

    private int userPid;

    private Handler handler;

    /**
     * The moment the loading popup is due to appear (now + 100 ms); the callback in loadHrData
     * measures the minimum display delay from it.
     */
    private long startTime;

    private long endTime;

    private String fileName, dataFileName, dataDir;

    /**
     * True only when the data file already exists locally at the time initData runs.
     */
    private boolean dataReady;

    /**
     * Samples delivered by ReplayPlayer; set just before showHrChart reads them.
     */
    private List<Integer> hrValues;

    RotatePopupWindow loadingPopup;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_single_measure);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitle(R.string.report_title);
        initViews();
        loadingPopup = new RotatePopupWindow(this);
        // The handler and the popup must exist before initData, which posts message 10001 and may
        // start loading.
        handler = new Handler(this);
        loadingPopup.setTextResource(R.string.public_wait);
        initData();
    }

    private void showHrChart() {
        // Duration in whole seconds from the record's millisecond timestamps: sts 0 and ets 300000
        // give 300.
        int duration = (int) ((hrData.getEts() - hrData.getSts()) / 1000);
        hrChartView.setData(hrValues, duration);

        // The statistics come from the chart view after setData, so they match whatever the view
        // computed from the samples.
        int maxValue = hrChartView.getMaxValue();
        int minValue = hrChartView.getMinValue();
        int aveValue = hrChartView.getAveValue();

        String ave = ValueFormatter.formatValueBelow250(aveValue);

        hrValueView.setText(ave);
        statusView.setValue(aveValue);

        String maxHr = ValueFormatter.formatValueBelow250(maxValue);

        maxHrView.setText(maxHr);
        String minHr = ValueFormatter.formatValueBelow250(minValue);

        minHrView.setText(minHr);
        // The popup is dismissed only if it is showing, because this method is reached both
        // directly from the loader and through message 10002.
        if (loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }


    private void initData() {
        Intent intent = getIntent();
        hrData = (ListViewHrDataBean) intent.getSerializableExtra("ListViewHrDataBean");
        if (hrData != null) {
            long ets = hrData.getEts();
            dateTimeView.setText(DateUtil.formatDateTime(ets, "yyyy-MM-dd HH:mm"));
            userAccount = intent.getStringExtra("USERNAME");
            userPid = intent.getIntExtra("USERPID", 0);
            // Local files live in a per-account directory, built from a string resource plus the
            // account name.
            dataDir = getResources().getString(R.string.save_measure_data_path) + userAccount + "/";
            fileName = intent.getStringExtra("FILE_NAME");
            // Without a FILE_NAME extra, only the date is shown; nothing is loaded and no popup is
            // posted.
            if (fileName == null || fileName.equals("")) {
                dataReady = false;
                return;
            } else {
                // FILE_NAME is split on "/" and only its second segment names the local file, so
                // "a/b.dat" gives "b.dat". A name without a slash returns here with dataReady left
                // false and no popup.
                String[] fileNames = fileName.split("/");
                if (fileNames != null && fileNames.length >= 2) {
                    dataFileName = fileNames[1];
                } else {
                    return;
                }
                if (dataFileName == null || dataFileName.equals("")) {
                    dataReady = false;
                    return;
                }
            }
            String filePath = dataDir + dataFileName;
            File file = new File(filePath);
            if (file.exists()) {
                dataReady = true;
            } else {
                dataReady = false;
            }

            // In both branches, startTime is set to when message 10001 will show the popup, that
            // is, now plus its 100 ms delay.
            if (dataReady) {
                startTime = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(10001, 100);
                startTime += 100;
                loadHrData();
            } else {
                // The remote URL is formatted with the pid and the full FILE_NAME, but the
                // download is saved under the short name, which is where the exists check in
                // initData looks.
                String url = getResources().getString(R.string.get_measure_data_file, userPid, fileName);
                FileDownloader.download(url, dataDir + dataFileName, this);
                startTime = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(10001, 100);
                startTime += 100;
            }
        }
    }


    private void loadHrData() {
        final ReplayPlayer player = new ReplayPlayer();
        player.setListener(new RecordFile.IntListCallback() {

            @Override
            public void onLoaded(final List<Integer> values) {
                if (values != null) {
                    // The work is posted with runOnUiThread, so the views and the handler timing
                    // are touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hrData != null) {
                                endTime = System.currentTimeMillis();
                                long handleTime = endTime - startTime;
                                hrValues = values;
                                // Values arriving more than 1000 ms after startTime are drawn at
                                // once. Otherwise the chart is deferred by the remainder through
                                // message 10002: arriving after 400 ms waits another 600 ms.
                                if (handleTime > 1000) {
                                    showHrChart();
                                } else {
                                    handler.sendEmptyMessageDelayed(10002, 1000 - handleTime);
                                }
                            }
                        }
                    });
                }
            }
        });

        // Reading starts only when the file exists, with the tag "hr" passed to startReading.
        File file = new File(dataDir + dataFileName);
        if (file.exists()) {
            player.startReading(file, "hr");
        }
    }

    private void initViews() {
        findViewById(R.id.tv_liaojie_heart_rate).setOnClickListener(this);
        hrValueView = (TextView) findViewById(R.id.tv_hr_value);
        maxHrView = (TextView) findViewById(R.id.tv_max_hr);
        minHrView = (TextView) findViewById(R.id.tv_min_hr);
        dateTimeView = (TextView) findViewById(R.id.tv_date_time);
        statusView = (TempStatusView) findViewById(R.id.hr_status_view);
        hrChartView = (HrView) findViewById(R.id.hr_chat);
    }

    /**
     * Download callback: on success, loading moves to the UI thread; on failure, nothing is
     * loaded.
     */
    @Override
    public void onResult(boolean result, String filePath, String url) {
        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadHrData();
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10002: // 刷新界面
                showHrChart();
                break;
            case 10001: // 显示加载弹窗
                int statusHeight = DensityUtils.getStatusBarHeight(HrSingleMeasureActivity.this);
                // The popup is placed just below the status bar and the title bar. If the title
                // bar has not been laid out yet (height 0), 50 dp is used, so a 24 px status bar
                // plus 150 px gives y = 174.
                int topBarHeight = (titleBarContainer.getHeight() == 0) ? DensityUtils.dipToPx(this, 50) : titleBarContainer.getHeight();
                loadingPopup.showAtLocation(titleBarContainer, android.view.Gravity.LEFT
                        | android.view.Gravity.TOP, 0, (statusHeight + topBarHeight));
                break;
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * The heart-rate explanation link opens HrStudyActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_liaojie_heart_rate:
                Intent intent = new Intent(HrSingleMeasureActivity.this,HrStudyActivity.class);
                startActivity(intent);
                break;
        }

    }

}
