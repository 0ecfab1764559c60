/*
 * Fetches SpO2 statistics for one account over a day, week, month or year and keeps the latest
 * result per range. Each load call builds the start with getStartTime using range types 0 to 3,
 * takes now as the end and sends the request with code 100000 to 100003, which comes back as
 * connectionId. onResponse parses the JSON object; dispatchStats stores the bean in that range's
 * field and posts it to the Handler under the same code. A failure or a null bean posts null and
 * leaves the stored field as it was. formatRange turns a start and end into display text.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * SPO2历史统计的加载器
 */

public class Spo2StatsPresenter implements ResponseCallback, TimeRangeLoader {
    private final static String tag = MeasureStatisticsPresenter.class.getSimpleName();

    private Handler handler;
    private UploadRequest requester;

    /**
     * Each holds the last non-null result of its range; a failed reload keeps the previous value.
     */
    private MeasureDataStatisticsBean yearStats;
    private MeasureDataStatisticsBean monthStats;
    private MeasureDataStatisticsBean weekStats;
    private MeasureDataStatisticsBean dayStats;

    private String account;

    public Spo2StatsPresenter(Handler handler, String account) {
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
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentMillis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        /**消除时间（时分秒），只留年月日**/
        cal.clear();
        // clear() followed by set leaves local midnight of the given day, dropping hours, minutes
        // and seconds.
        cal.set(year, month, day);
        // Range 1 spans seven days including today: 10 June 15:00 gives 4 June 00:00. Ranges 2 and
        // 3 go back one calendar month or year, and 0 or any other value stays at today's
        // midnight.
        if (rangeType == 1) {
            cal.add(Calendar.DAY_OF_MONTH, -6);
        } else if (rangeType == 2) {
            cal.add(Calendar.MONTH, -1);
        } else if (rangeType == 3) {
            cal.add(Calendar.YEAR, -1);
        }
        return cal.getTimeInMillis();
    }

    public static String formatRange(long start, long end, int rangeType) {
        String fmt = "yyyy/MM/dd";
        // Range 0 shows only the start date; any other range shows start~end, e.g.
        // 2024/06/04~2024/06/10.
        if (rangeType == 0)
            return DateUtil.formatDateTime(start, fmt);
        return DateUtil.formatDateTime(start, fmt) + "~" + DateUtil.formatDateTime(end, fmt);
    }

    private void dispatchStats(MeasureDataStatisticsBean stats, int type) {
        if (stats == null) {
            sendMessage(type, null);
            return;
        }
        switch (type) {
            case 100000:
                dayStats = stats;
                sendMessage(type, dayStats);
                break;
            case 100001:
                //填充最近一周的数据
                weekStats = stats;
                sendMessage(type, weekStats);
                break;
            case 100002:
                monthStats = stats;
                sendMessage(type, monthStats);
                break;
            case 100003:
                yearStats = stats;
                sendMessage(type, yearStats);
                break;
            default:
                break;
        }
    }


    @Override
    public void loadYear() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        // Range type 3 here pairs with code 100003; the two numbering schemes must stay in step
        // for each range.
        long start = getStartTime(timestamp, 3);
        // 100003 comes back as connectionId and becomes the message code.
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 100003);
    }

    public void sendMessage(int msgType, Object data) {
        // Without a handler the result is dropped with no error.
        if (handler != null)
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
            // A failed request posts null under the request's code and leaves the stored field
            // untouched.
            sendMessage(connectionId, null);
        }
    }

    @Override
    public void loadMonth() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 2);
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 100002);
    }

    @Override
    public void loadWeek() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 1);
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 100001);
    }

    @Override
    public void loadDay() {
        long timestamp = TimeUtils.getCurrentTimeMillis();
        long start = getStartTime(timestamp, 0);
        // Range 0 starts at today's midnight, so the day request covers midnight up to now.
        requester.sendHistoryAbnormal("spo2", start, timestamp, account, 100000);
    }
}
