/*
 * Fetches SpO2 statistics for one account over a day, week, month or year. Each load call computes
 * a start with getStartTime, takes the current time as the end, and sends the request with a code
 * from 200000 to 200003 as connectionId. onResponse parses the JSON object into a
 * MeasureDataStatisticsBean, and dispatchStats posts it unchanged to the Handler under that same
 * code, or null on failure.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.util.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * SPO2历史统计的加载器
 */

public class Spo2HistoryPresenter implements ResponseCallback, TimeRangeLoader {
    private final static String tag = Spo2HistoryPresenter.class.getSimpleName();

    private Handler handler;
    private UploadRequest requester;
    private String account;

    public Spo2HistoryPresenter(Handler handler, String account) {
        this.handler = handler;
        requester = new UploadRequest(this);
        this.account = account;
    }

    /**
     * 取统计范围的起始时间（从当天零点往前推）
     *
     * @param currentMillis 当前时间
     * @param rangeType     类型
     * @return 起始时间
     */
    public static long getStartTime(long currentMillis, int rangeType) {
        // Rebuilding the date from year, month and day after clear() leaves local midnight of the
        // given day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentMillis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        /**消除时间（时分秒），只留年月日**/
        cal.clear();
        cal.set(year, month, day);
        // 200001 goes back six days so the week has seven days including today; 200002 and 200003
        // go back one calendar month or year; any other code, such as 200000, keeps today's
        // midnight. From 31 March 2024 15:20, 200002 gives 29 February 2024 00:00, since Calendar
        // pins the day to the shorter month.
        if (rangeType == 200001) {
            cal.add(Calendar.DAY_OF_MONTH, -6);
        } else if (rangeType == 200002) {
            cal.add(Calendar.MONTH, -1);
        } else if (rangeType == 200003) {
            cal.add(Calendar.YEAR, -1);
        }
        return cal.getTimeInMillis();
    }

    private void dispatchStats(MeasureDataStatisticsBean stats, int type) {
        if (stats == null) {
            sendMessage(type, null);
            return;
        }
        // Every known code forwards the bean as it is; an unknown code posts nothing.
        switch (type) {
            case 200000:
                sendMessage(type, stats);
                break;
            case 200001:
                sendMessage(type, stats);
                break;
            case 200002:
                sendMessage(type, stats);
                break;
            case 200003:
                sendMessage(type, stats);
                break;
            default:
                break;
        }
    }


    @Override
    public void loadYear() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 200003);
        // The end is the moment of the call, so each range runs from its start midnight up to now.
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 200003);
    }

    public void sendMessage(int msgType, Object data) {
        // The constructor's handler must not be null, since every response posts through it.
        handler.obtainMessage(msgType, data).sendToTarget();
    }

    @Override
    public void onResponse(int status, Object responseResult, int urlId, int connectionId) {
        // Other URLs share this callback and are ignored here.
        if (urlId != R.string.history_data_abnormal)
            return;
        if (status == 0) {
            MeasureDataStatisticsBean stats = MeasureDataStatisticsBean.createStaticticsBeanFromJSONObject((JSONObject) responseResult);
            dispatchStats(stats, connectionId);
        } else {
            // A failed request posts null under the request's code.
            sendMessage(connectionId, null);
        }
    }

    @Override
    public void loadMonth() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 200002);
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 200002);
    }

    @Override
    public void loadWeek() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 200001);
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 200001);
    }

    @Override
    public void loadDay() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 200000);
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 200000);
    }
}
