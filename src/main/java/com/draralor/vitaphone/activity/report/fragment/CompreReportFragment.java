/*
 * Shows the normal and abnormal counts of each measurement kind over one time range, for the
 * signed-in user or a friend. onCreate sets the layout, finds the count views, then sends one
 * sendHistoryAbnormal query per kind. Each answer arrives in onResponse, which parses it and posts
 * it through a Handler built in onCreate. handleMessage then writes the two counts on that thread.
 * The TYPES index carries each query through every step: request code, response index, message
 * code and array slot.
 */
package com.draralor.vitaphone.activity.report.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.report.presenter.MeasureStatisticsPresenter;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.util.TimeUtils;

import org.json.JSONObject;

/**
 * 综合报告页面
 * Normal and abnormal counts of the last month for each kind the other report tabs show, one row
 * per kind. The request code of each query is the kind's index in TYPES and comes back as the
 * message code.
 */
public class CompreReportFragment extends BaseFragment implements Handler.Callback, ResponseCallback {

    /**
     * This order fixes each kind's index, which must match the order of normalCountTexts and
     * abnormalCountTexts.
     */
    private static final String[] TYPES = {"nibp", "hr", "ecg", "spo2", "hrv"};

    private TextView timeIntervalText;
    private TextView[] normalCountTexts;
    private TextView[] abnormalCountTexts;

    private UploadRequest requester;
    private Handler handler;
    private long userPid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the views are looked up, and the views exist before initData
        // sends queries whose answers write into them.
        setContentLayout(R.layout.fragment_compre_report);
        initViews();
        initData();
    }

    private void initViews() {
        timeIntervalText = (TextView) findContentView(R.id.tv_time_interval);
        // Same order as TYPES.
        normalCountTexts = new TextView[]{
                (TextView) findContentView(R.id.tv_nibp_normal_count),
                (TextView) findContentView(R.id.tv_hr_normal_count),
                (TextView) findContentView(R.id.tv_ecg_normal_count),
                (TextView) findContentView(R.id.tv_spo2_normal_count),
                (TextView) findContentView(R.id.tv_hrv_normal_count)};
        abnormalCountTexts = new TextView[]{
                (TextView) findContentView(R.id.tv_nibp_abnormal_count),
                (TextView) findContentView(R.id.tv_hr_abnormal_count),
                (TextView) findContentView(R.id.tv_ecg_abnormal_count),
                (TextView) findContentView(R.id.tv_spo2_abnormal_count),
                (TextView) findContentView(R.id.tv_hrv_abnormal_count)};
    }

    private void initData() {
        // Built before any query is sent, because onResponse posts every answer through it.
        handler = new Handler(this);
        requester = new UploadRequest(this);
        VitaPhoneApplication app = (VitaPhoneApplication) getActivity().getApplication();
        // A friend passed under "data" is shown instead of the signed-in user.
        FriendsInfoBean friend = (FriendsInfoBean) getActivity().getIntent().getSerializableExtra("data");
        if (friend != null) {
            // The pid decides whose data the queries ask for; it is sent as a decimal string.
            userPid = friend.getPid();
        } else {
            userPid = app.getUserInfo().getPid();
        }
        // The range ends now. startOfRange derives its start from that end, and the same pair is
        // both shown in the header and sent with each query.
        long end = TimeUtils.getCurrentTimeMillis();
        long start = MeasureStatisticsPresenter.startOfRange(end, 100002);
        timeIntervalText.setText(MeasureStatisticsPresenter.formatRange(start, end, 2));
        for (int i = 0; i < TYPES.length; i++) {
            // Five queries go out together, so their answers may return in any order; the index i,
            // not the arrival order, decides which row each answer fills.
            requester.sendHistoryAbnormal(TYPES[i], start, end, "" + userPid, i);
        }
    }

    @Override
    public void onResponse(int status, Object data, int urlId, int index) {
        // Answers to other requests reported through this same callback are ignored.
        if (urlId != R.string.history_data_abnormal)
            return;
        // Stays null when the status is not 0. The null is still posted, so every query ends in
        // exactly one message.
        MeasureDataStatisticsBean stats = null;
        if (status == 0) {
            stats = MeasureDataStatisticsBean.createStaticticsBeanFromJSONObject((JSONObject) data);
        }
        handler.obtainMessage(index, stats).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A failed query leaves its row as it was.
        MeasureDataStatisticsBean stats = (MeasureDataStatisticsBean) msg.obj;
        if (stats != null) {
            // msg.what is the TYPES index, so it must lie in 0 to 4 for these arrays.
            normalCountTexts[msg.what].setText("" + stats.getNormal());
            abnormalCountTexts[msg.what].setText("" + stats.getAbnormal());
        }
        return false;
    }
}
