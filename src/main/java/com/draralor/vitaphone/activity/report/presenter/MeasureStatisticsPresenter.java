/*
 * Fetches abnormal-measurement statistics for ECG over a day, week, month or year window that ends
 * now, and posts the parsed result to a Handler. Each load method gets the window start from
 * startOfRange and tags the request with a code from 100000 to 100003. In onResponse the JSON
 * object is parsed, and dispatchStats caches the bean in the matching field before posting it with
 * that code as the message what. formatRange is a separate static helper that renders a window as
 * text.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.MeasureDataStatisticsBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TimeUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class MeasureStatisticsPresenter implements ResponseCallback, TimeRangeLoader {
    private static String TAG = MeasureStatisticsPresenter.class.getSimpleName();
    private UploadRequest requester;
    private Handler handler;
    private String deviceId;
    private MeasureDataStatisticsBean dayStats;
    private MeasureDataStatisticsBean weekStats;
    private MeasureDataStatisticsBean monthStats;
    private MeasureDataStatisticsBean yearStats;

    public MeasureStatisticsPresenter(Handler handler, String deviceId) {
        this.handler = handler;
        this.requester = new UploadRequest(this);
        this.deviceId = deviceId;
    }

    /**
     * Truncates from to local midnight of its day, then steps back: week goes 6 days back, month 1
     * calendar month back, year 1 year back. Any other code, including the day code, stays at that
     * midnight. Example: from at 15:30 on the 10th with the week code gives midnight on the 4th.
     */
    public static long startOfRange(long from, int range) {
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(from);
        int year0 = calendar0.get(Calendar.YEAR);
        int month0 = calendar0.get(Calendar.MONTH);
        int day0 = calendar0.get(Calendar.DAY_OF_MONTH);
        // clear() before set drops the hour, minute, second and millisecond, which set(year,
        // month, day) alone would keep from the original time.
        calendar0.clear();
        calendar0.set(year0, month0, day0);

        if (range == 100001) {
            calendar0.add(Calendar.DAY_OF_MONTH, -(7 - 1));
        } else if (range == 100002) {
            // Calendar clamps the day when needed, so a month range taken from the 31st, after a
            // 30-day month, starts on the 30th.
            calendar0.add(Calendar.MONTH, -(2 - 1));
        } else if (range == 100003) {
            calendar0.add(Calendar.YEAR, -(2 - 1));
        }
        return calendar0.getTimeInMillis();
    }

    /**
     * Mode 0 returns only the from day as yyyy/MM/dd and ignores to; any other mode returns
     * "from~to", with both ends in that same pattern.
     */
    public static String formatRange(long from, long to, int mode) {
        String rangeText = "";
        String toText = "";
        if (mode == 0) {
            rangeText = DateUtil.formatDateTime(from, "yyyy/MM/dd");
        } else {
            rangeText = DateUtil.formatDateTime(from, "yyyy/MM/dd");
            toText = DateUtil.formatDateTime(to, "yyyy/MM/dd");
            rangeText += "~" + toText;
        }
        return rangeText;
    }

    /**
     * A null bean is posted as null and leaves the cached field untouched; a code outside
     * 100000-100003 posts nothing.
     */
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
        }
    }

    @Override
    public void loadYear() {
        long end = TimeUtils.getCurrentTimeMillis();
        long start = MeasureStatisticsPresenter.startOfRange(end, 100003);
        // Every range queries "ecg" abnormal history from startOfRange to now; the range code
        // returns as type in onResponse.
        requester.sendHistoryAbnormal("ecg", start, end, deviceId, 100003);
    }

    /**
     * The message comes from the handler's pool with what set to the range code and obj set to the
     * bean or null.
     */
    public void sendMessage(int type, Object obj) {
        Message msg = handler.obtainMessage(type, obj);
        msg.sendToTarget();
    }

    @Override
    public void onResponse(int result, Object rspdata, int action, int type) {
        // Only replies whose action is history_data_abnormal are handled; on a non-zero result the
        // range code is still posted, with null.
        if (action == R.string.history_data_abnormal) {
            if (result == 0) {
                MeasureDataStatisticsBean stats = MeasureDataStatisticsBean.createStaticticsBeanFromJSONObject((JSONObject)rspdata);
                dispatchStats(stats, type);
            } else {
                sendMessage(type, null);
            }
        }
    }

    @Override
    public void loadMonth() {
        // The month window starts at midnight one calendar month before today and ends at the
        // current time.
        long end = TimeUtils.getCurrentTimeMillis();
        long start = MeasureStatisticsPresenter.startOfRange(end, 100002);
        requester.sendHistoryAbnormal("ecg", start, end, deviceId, 100002);
    }

    @Override
    public void loadWeek() {
        long end = TimeUtils.getCurrentTimeMillis();
        long start = MeasureStatisticsPresenter.startOfRange(end, 100001);
        requester.sendHistoryAbnormal("ecg", start, end, deviceId, 100001);
    }

    @Override
    public void loadDay() {
        // The day window starts at today's midnight, so it covers only today up to now.
        long end = TimeUtils.getCurrentTimeMillis();
        long start = MeasureStatisticsPresenter.startOfRange(end, 100000);
        requester.sendHistoryAbnormal("ecg", start, end, deviceId, 100000);
    }
}
