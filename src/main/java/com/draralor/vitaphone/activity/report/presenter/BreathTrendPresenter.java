/*
 * Loads a device's average relax values for four time windows and turns them into chart points for
 * BreathTrendView. Each load method sends a request tagged with a code from 20000 to 20003, and
 * that code returns as type in onResponse. There the JSON array is parsed, and dispatchData picks
 * the builder that matches the code. A builder first lays out a fixed row of labelled, empty items
 * (24 hours, 7 days, 28 days or 12 months), then writes each record's avgRelax into the slot its
 * period string maps to. The finished list, or null, is posted to the caller's Handler with the
 * code as the message what.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.BreathTrendJasonBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TimeUtils;
import com.draralor.vitaphone.views.BreathTrendView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 呼吸放松图表
 */
public class BreathTrendPresenter implements ResponseCallback, TimeRangeLoader {
    private UploadRequest requester;
    private Handler handler;
    private String deviceId;
    /**
     * Each list is replaced wholesale by its builder on every successful response, and the new
     * list object is what gets posted, so only the latest result per window is kept.
     */
    private List<BreathTrendView.TrendItem> hourItems;
    private List<BreathTrendView.TrendItem> weekItems;
    private List<BreathTrendView.TrendItem> monthItems;
    private List<BreathTrendView.TrendItem> yearItems;

    /**
     * The handler receives every result; the UploadRequest is built with this presenter as its
     * callback, so replies arrive in onResponse.
     */
    public BreathTrendPresenter(Handler handler, String deviceId) {
        this.handler = handler;
        this.requester = new UploadRequest(this);
        this.deviceId = deviceId;
    }

    /**
     * A null or empty list skips building and posts null, so the view gets the same signal for "no
     * data" as for a failed request; a type outside 20000-20003 posts nothing at all.
     */
    private void dispatchData(List<BreathTrendJasonBean> source, int type) {
        if (source == null || source.size() == 0) {
            sendMessage(type, null);
            return;
        }

        switch (type) {
        case 20000:
            buildHourItems(source, 24);
            sendMessage(type, hourItems);
            break;
        case 20001:
            buildWeekItems(source, 7);
            sendMessage(type, weekItems);
            break;
        case 20002:
            buildMonthItems(source, 28);
            sendMessage(type, monthItems);
            break;
        case 20003:
            buildYearItems(source, 12);
            sendMessage(type, yearItems);
            break;
        }
    }

    /**
     * Only slots 0, 12 and 23 get labels ("0:00", "12:00", "0:00"), marking the start, middle and
     * end of the day; every other label is blank.
     */
    private void buildHourItems(List<BreathTrendJasonBean> source, int len) {
        hourItems = new ArrayList<BreathTrendView.TrendItem>();
        for (int i = 0;i < len;i ++) {
            BreathTrendView.TrendItem item = new BreathTrendView.TrendItem();

            if (i == 0) {
                item.setLabel("0:00");
            } else if (i == 12) {
                item.setLabel("12:00");
            } else if (i == len - 1) {
                item.setLabel("0:00");
            } else {
                item.setLabel("");
            }

            hourItems.add(item);
        }

        long tsFrom, hourIndex;
        int len2 = source.size();
        // Records are walked from last to first, so when two records map to the same hour, the one
        // earlier in the list is written last and wins.
        for (int i = len2 - 1;i >= 0;i --) {
            BreathTrendJasonBean tmp = source.get(i);
            String period = tmp.getPeriod();

            if (TextUtils.isEmpty(period)) {
                continue;
            }
            // Only the hour of day read back from the parsed time picks the slot, so the date part
            // is ignored; hours 0-23 always fit the 24 slots this is called with.
            tsFrom = DateUtil.parseToMillis(period, "yyyyMMddHH");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(tsFrom);
            hourIndex = calendar.get(Calendar.HOUR_OF_DAY);

            hourItems.get((int) hourIndex).setValue(tmp.getAvgRelax());
        }
    }

    /**
     * Slot 0 is the day six days before now and slot 6 is today; each later slot is one calendar
     * day after the one before it.
     */
    private void buildWeekItems(List<BreathTrendJasonBean> source, int len) {
        weekItems = new ArrayList<BreathTrendView.TrendItem>();
        long stampOfToday = BreathTrendPresenter.currentTimeMillis();
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(stampOfToday);
        // Worked case: on the 3rd of a month that follows a 28-day month, the labels are "m/25",
        // "26", "27", "28", "m+1/1", "2", "3", where m is the previous month.
        calendar0.add(Calendar.DAY_OF_MONTH, -(len - 1));
        int day = calendar0.get(Calendar.DAY_OF_MONTH);
        int month = calendar0.get(Calendar.MONTH) + 1;
        boolean dirty = false;

        // 7天数据，每天一个数据；
        // 第一天及第一次跨月的那天显示“月/日”，其他只显示“日”
        BreathTrendView.TrendItem tmp = new BreathTrendView.TrendItem();
        tmp.setLabel(month + "/" + day);
        weekItems.add(tmp);

        for (int i = 1;i < len;i ++) {
            tmp = new BreathTrendView.TrendItem();

            calendar0.add(Calendar.DAY_OF_MONTH, 1);
            day = calendar0.get(Calendar.DAY_OF_MONTH);
            int month2 = calendar0.get(Calendar.MONTH) + 1;
            // The dirty flag allows the "month/day" form only at the first change of month after
            // the start; other days show only the day number.
            if (month2 != month && !dirty) {
                dirty = true;
                tmp.setLabel(month2 + "/" + day);
            } else {
                tmp.setLabel(day + "");
            }

            weekItems.add(tmp);
        }

        // 今天零点
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Slot placement is measured from local midnight today, while the labels above are counted
        // from the presenter's current-time source.
        long stampOfToday_0 = calendar.getTimeInMillis();

        int period;
        for (int i = source.size() - 1;i >= 0;i --) {
            BreathTrendJasonBean tmp2 = source.get(i);
            String period_raw = tmp2.getPeriod();
            if (TextUtils.isEmpty(period_raw)) {
                continue;
            }
            long stamp_0 = DateUtil.parseToMillis(period_raw, "yyyyMMdd");

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(stamp_0);
            // This counts the whole days between the record's day and today's midnight. Rounding
            // turns a 23- or 25-hour day into 1, so yesterday gives 1 and lands in slot len - 2.
            period = (int) Math.round((stampOfToday_0 - stamp_0)/86400000.0);

            // Records dated in the future, or older than the window, are dropped rather than
            // clamped.
            if (period < 0 || period >= len) {
                continue;
            }

            weekItems.get(len - 1 - period).setValue(tmp2.getAvgRelax());
        }
    }

    /**
     * Uses the same 28-day window and placement as the week builder, but besides slot 0 only slots
     * with i % 4 == 3 (3, 7, ..., 27) are labelled, which gives eight labels.
     */
    private void buildMonthItems(List<BreathTrendJasonBean> source, int len) {
        monthItems = new ArrayList<BreathTrendView.TrendItem>();
        long stampOfToday = BreathTrendPresenter.currentTimeMillis();

        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(stampOfToday);
        calendar0.add(Calendar.DAY_OF_MONTH, -(len - 1));
        int day = calendar0.get(Calendar.DAY_OF_MONTH);
        int month = calendar0.get(Calendar.MONTH) + 1;
        boolean dirty = false;

        BreathTrendView.TrendItem tmp = new BreathTrendView.TrendItem();
        tmp.setLabel(month + "/" + day);
        monthItems.add(tmp);

        for (int i = 1;i < len;i ++) {
            tmp = new BreathTrendView.TrendItem();

            calendar0.add(Calendar.DAY_OF_MONTH, 1);
            day = calendar0.get(Calendar.DAY_OF_MONTH);
            int month2 = calendar0.get(Calendar.MONTH) + 1;

            if (i % 4 == 3) {
                // Because month always stays the start month, the first labelled slot that falls
                // in a later month gets the "month/day" form, even when the month changed on an
                // unlabelled slot before it.
                if (month2 != month && !dirty) {
                    dirty = true;
                    tmp.setLabel(month2 + "/" + day);
                } else {
                    tmp.setLabel(day + "");
                }
            } else {
                tmp.setLabel("");
            }

            monthItems.add(tmp);
        }

        // 今天零点
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long stampOfToday_0 = calendar.getTimeInMillis();

        int period;
        for (int i = source.size() - 1;i >= 0;i --) {
            BreathTrendJasonBean tmp2 = source.get(i);
            String period_raw = tmp2.getPeriod();
            if (TextUtils.isEmpty(period_raw)) {
                continue;
            }
            long stamp_0 = DateUtil.parseToMillis(period_raw, "yyyyMMdd");
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(stamp_0);
            period = (int) Math.round((stampOfToday_0 - stamp_0)/86400000.0);

            if (period < 0 || period >= len) {
                continue;
            }
            monthItems.get(len - 1 - period).setValue(tmp2.getAvgRelax());
        }

    }

    /**
     * 获取当前时间戳
     */
    public static long currentTimeMillis() {
         // The presenter's "now" for labels and windows comes from TimeUtils.getCurrentTimeMillis.
         return TimeUtils.getCurrentTimeMillis();
    }

    /**
     * Builds twelve monthly slots, from eleven months ago up to the current month, with labels as
     * "year/month" or "month".
     */
    private void buildYearItems(List<BreathTrendJasonBean> source, int len) {
        yearItems = new ArrayList<BreathTrendView.TrendItem>();
        long stampOfToday = BreathTrendPresenter.currentTimeMillis();

        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(stampOfToday);
        calendar0.add(Calendar.MONTH, -(len - 1));
        // This month value is zero-based, hence the + 1 in the first label; inside the loop it is
        // reassigned to an already one-based value.
        int month = calendar0.get(Calendar.MONTH);
        int year = calendar0.get(Calendar.YEAR);
        boolean dirty = false;

        BreathTrendView.TrendItem tmp = new BreathTrendView.TrendItem();
        tmp.setLabel(year + "/" + (month + 1));
        yearItems.add(tmp);

        for (int i = 1;i < len;i ++) {
            tmp = new BreathTrendView.TrendItem();

            calendar0.add(Calendar.MONTH, 1);
            month = calendar0.get(Calendar.MONTH) + 1;
            int year2 = calendar0.get(Calendar.YEAR);

            // Only odd slots from 3 upward (3, 5, 7, 9, 11) are labelled, so together with slot 0
            // six of the twelve slots show text.
            if ((i % 2) != 1 || i == 1) {
                tmp.setLabel("");
            } else {
                // The year is never updated, so only the first labelled slot in a later year than
                // the start shows "year/month".
                if (year2 != year && !dirty) {
                    dirty = true;
                    tmp.setLabel(year2 + "/" + (month));
                } else {
                    tmp.setLabel((month + ""));
                }
            }

            yearItems.add(tmp);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stampOfToday);
        final int yearX = calendar.get(Calendar.YEAR);
        final int monX = calendar.get(Calendar.MONTH);
        long stamp_a_;
        for (int i = source.size() - 1;i >= 0;i --) {
            BreathTrendJasonBean tmp2 = source.get(i);
            String period_raw = tmp2.getPeriod();
            if (TextUtils.isEmpty(period_raw)) {
                continue;
            }
            stamp_a_ = DateUtil.parseToMillis(period_raw, "yyyyMM");

            Calendar calendar_a_ = Calendar.getInstance();
            calendar_a_.setTimeInMillis(stamp_a_);
            final int yearXX_ = calendar_a_.get(Calendar.YEAR);
            final int monYY_ = calendar_a_.get(Calendar.MONTH);
            // 距当前月份的月数
            int monthDiff = (yearX - yearXX_) * 12 + monX - monYY_;
            if (monthDiff < 0 || monthDiff >= len) {
                continue;
            }

            yearItems.get(len - 1 - monthDiff).setValue(tmp2.getAvgRelax());
        }
    }

    @Override
    public void loadYear() {
        // The last argument comes back as type in onResponse and selects the chart built.
        requester.sendBreath(deviceId, "year", 20003);
    }

    /**
     * The message comes from the handler's pool with what set to the range code and obj set to the
     * list or null; it runs on the handler's own thread.
     */
    public void sendMessage(int type, Object obj) {
        Message msg = handler.obtainMessage(type, obj);
        msg.sendToTarget();
    }

    @Override
    public void onResponse(int result, Object rspdata, int action, int type) {
        // Only replies whose action is history_data_trends are handled. Result 0 means success,
        // and rspdata must then be a JSONArray or the cast throws. Any other result posts null
        // under the same code.
        if (action == R.string.history_data_trends) {
            if (result == 0) {
                List<BreathTrendJasonBean> source = BreathTrendJasonBean.createListFromJSONOArray(((JSONArray) rspdata));
                dispatchData(source, type);
            } else {
                sendMessage(type, null);
            }
        }
    }

    @Override
    public void loadMonth() {
        // The code 20002 selects the 28-day builder when the reply comes back.
        requester.sendBreath(deviceId, "month", 20002);
    }

    @Override
    public void loadWeek() {
        // The code 20001 selects the seven-day builder when the reply comes back.
        requester.sendBreath(deviceId, "week", 20001);
    }

    @Override
    public void loadDay() {
        // The code 20000 selects the 24-hour builder when the reply comes back.
        requester.sendBreath(deviceId, "day", 20000);
    }
}
