/*
 * Shows the result of one ECG measurement passed in as a ListViewEcgDataBean. onCreate styles the
 * title bar, then initData reads the record and its owner's account and pid from the intent.
 * initViews binds the views and click listeners, and showEcgData fills them from the record. The
 * replay button hands the record's start and end times and the owner to EcgWaveReplayActicity,
 * while the help link opens EcgStudyActivity.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.EcgWaveReplayActicity;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.reportbeans.ListViewEcgDataBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.ValueFormatter;

/**
 * 描述:  单次测量心电测量结果 <br>
 **/
public class EcgSingleMeasureActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * The measurement to display; null when the launching intent carries no ListViewEcgDataBean
     * extra.
     */
    private ListViewEcgDataBean ecgData;

    private TextView helpView;

    private TextView resultView;

    private TextView hrAveView;

    private TextView hrMaxMinView;

    private TextView dxxlView;

    private TextView xdgsView;

    private TextView xlbqView;

    private TextView xdghView;

    private TextView reportTimeView;

    private Button replayButton;

    /**
     * Owner of the record, forwarded to the replay screen together with userPid.
     */
    private String userAccount;

    private VitaPhoneApplication app;

    private long userPid;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ecg_result);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getString(R.string.report_title));
        // showEcgData needs both the record from initData and the views from initViews, so this
        // order must hold.
        initData();
        initViews();
        showEcgData();
    }

    private void initData() {
        app = (VitaPhoneApplication) getApplication();

        Intent intent = getIntent();
        ecgData = (ListViewEcgDataBean) intent.getSerializableExtra("ListViewEcgDataBean");

        userAccount = intent.getStringExtra("USERNAME");

        userPid = intent.getIntExtra("USERPID",0);

        // When no USERNAME extra is given, both account and pid fall back to the logged-in user,
        // replacing any USERPID that was passed. A USERNAME sent without USERPID keeps pid 0.
        if (TextUtils.isEmpty(userAccount)) {
            userAccount = app.getUserInfo().getAccount();
            userPid = app.getUserInfo().getPid();
        }
    }

    private void initViews() {
        resultView = (TextView) findViewById(R.id.tv_ecg_result);
        hrAveView = (TextView) findViewById(R.id.tv_hr_ave);
        hrMaxMinView = (TextView) findViewById(R.id.tv_hr_max_min);
        dxxlView = (TextView) findViewById(R.id.tv_dxxl);
        xdgsView = (TextView) findViewById(R.id.tv_xdgs);
        xlbqView = (TextView) findViewById(R.id.tv_xlbq);
        xdghView = (TextView) findViewById(R.id.tv_xdgh);

        helpView = (TextView) findViewById(R.id.tv_ecg_help);

        reportTimeView = (TextView) findViewById(R.id.tv_reslut_time);
        helpView.setOnClickListener(this);
        replayButton = (Button) findViewById(R.id.btn_ecg_replay);
        replayButton.setOnClickListener(this);
    }

    public void showEcgData() {
        // With no record, every view keeps its layout state, and the replay button shows a no-data
        // toast instead.
        if (ecgData != null) {
            reportTimeView.setText(DateUtil.formatDateTime(ecgData.getCeliangshijian(), "yyyy-MM-dd HH:mm"));
            String result = getResources().getString(R.string.result_ecg_abnormal);
            // Only isnormal == 1 counts as normal; any other value shows the abnormal result text.
            if (ecgData.getIsnormal() == 1) {
                result = getResources().getString(R.string.result_ecg_normal);
            }
            resultView.setText(result);

            // Each heart-rate value is passed through ValueFormatter.formatValueBelow250. Max and
            // min share one view as "max/min", for example 98/61.
            String hrAve = ValueFormatter.formatValueBelow250(ecgData.getHr());
            String hrMax = ValueFormatter.formatValueBelow250(ecgData.getMaxHr());
            String hrMin = ValueFormatter.formatValueBelow250(ecgData.getMinHr());

            hrAveView.setText("" + hrAve);
            hrMaxMinView.setText(hrMax + "/" + hrMin);

            // Each of the four flags marks its view as selected only when it equals 1. Any other
            // value leaves the view in its layout state.
            if (ecgData.getDxxl() == 1) {
                dxxlView.setSelected(true);
            }
            if (ecgData.getXdgs() == 1) {
                xdgsView.setSelected(true);
            }
            if (ecgData.getXlbq() == 1) {
                xlbqView.setSelected(true);
            }
            if (ecgData.getXdgh() == 1) {
                xdghView.setSelected(true);
            }

        }
    }

    /**
     * Replay needs both a record and a non-empty replay file name; the file name itself is not
     * forwarded, only the time range and the owner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ecg_replay:// 心电回放

                if (ecgData != null) {
                    String fileName = ecgData.getRtFile();
                    long startTime = ecgData.getSts();
                    long endTime = ecgData.getEts();
                    if (TextUtils.isEmpty(fileName)) {
                        DialogUtils.showToast(EcgSingleMeasureActivity.this, getString(R.string.report_ecg_not_replay_file));
                        return;
                    }
                    Intent intent = new Intent(EcgSingleMeasureActivity.this, EcgWaveReplayActicity.class);
                    intent.putExtra("start_time", startTime);
                    intent.putExtra("stop_time", endTime);
                    intent.putExtra("user_account", userAccount);
                    intent.putExtra("user_pid",userPid);
                    startActivity(intent);
                } else {
                    DialogUtils.showToast(EcgSingleMeasureActivity.this, getString(R.string.not_ecg_data));
                }
                break;
            case R.id.tv_ecg_help:// 知识帮助
                startActivity(new Intent(EcgSingleMeasureActivity.this, EcgStudyActivity.class));
                break;
        }

    }

}
