/*
 * Builds NIBP trend charts for one account over a day, week, month or year. Each load call sends
 * one request whose connectionId, 1000 to 1003, comes back to onResponse, which parses the JSON
 * array and passes it to dispatchTrend. That picks the matching build method, which creates a
 * fresh list of TrendItem slots with axis labels, drops each record into the slot for its period
 * and posts the list to the Handler with the same code as message type. Empty data or a failed
 * request posts null under that code.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.NibpTrendJasonBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TimeUtils;
import com.draralor.vitaphone.views.TrendChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * NIBP的趋势加载
 */

public class NibpTrendPresenter implements ResponseCallback, TimeRangeLoader {

    private Handler handler;
    private UploadRequest requester;

    /**
     * Each build replaces the list with a new one, so a list already posted is not changed by a
     * later response for the same range.
     */
    private List<TrendChartView.TrendItem> yearPoints;
    private List<TrendChartView.TrendItem> monthPoints;
    private List<TrendChartView.TrendItem> weekPoints;
    private List<TrendChartView.TrendItem> dayPoints;
    private String account;

    public NibpTrendPresenter(Handler handler, String account) {
        this.handler = handler;
        requester = new UploadRequest(this);
        this.account = account;
    }

    @Override
    public void loadYear() {
        // The code comes back as connectionId and is reused as the message code. 1000 to 1003 map to
        // day, week, month and year.
        requester.sendNibpData(account, "year", 1003);
    }

    @Override
    public void loadMonth() {
        Log.i("TEST", "=======================VDP:account:" + account);
        requester.sendNibpData(account, "month", 1002);
    }

    @Override
    public void loadWeek() {
        requester.sendNibpData(account, "week", 1001);
    }

    @Override
    public void loadDay() {
        requester.sendNibpData(account, "day", 1000);
    }


    public void sendMessage(int msgType, Object data) {
        Message msg = handler.obtainMessage(msgType, data);
        msg.sendToTarget();
    }


    @Override
    public void onResponse(int status, Object responseResult, int urlId, int connectionId) {
        // Other URLs share this callback and are ignored here.
        if (urlId != R.string.history_data_trends)
            return;
        if (status == 0) {
            List<NibpTrendJasonBean> items = NibpTrendJasonBean.createListFromJSONOArray((JSONArray) responseResult);
            dispatchTrend(items, connectionId);
        } else {
            // connectionId doubles as the message code, so a failure reaches the same receiver
            // case as a success, with null data.
            sendMessage(connectionId, null);
        }
    }

    //在该方法里进行列表的填充
    private void dispatchTrend(List<NibpTrendJasonBean> beans, int type) {
        // Null or empty data posts null; a code outside 1000 to 1003 posts nothing at all.
        if (beans == null || beans.size() == 0) {
            sendMessage(type, null);
            return;
        }
        switch (type) {
            case 1000:
                buildDayTrend(beans, 24);
                sendMessage(type, dayPoints);
                break;
            case 1001:
                //填充最近一周的数据
                buildWeekTrend(beans, 7);
                sendMessage(type, weekPoints);
                break;
            case 1002:
                buildMonthTrend(beans, 28);
                sendMessage(type, monthPoints);
                break;
            case 1003:
                buildYearTrend(beans, 12);
                sendMessage(type, yearPoints);
                break;
            default:
                break;
        }
    }


    private void buildYearTrend(List<NibpTrendJasonBean> beans, int length) {
        yearPoints = new ArrayList<TrendChartView.TrendItem>();
        long now = currentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // For twelve slots this rolls back eleven months, so slot 0 is the month eleven back: now
        // June 2024 gives 2023/7 as the first label.
        cal.add(Calendar.MONTH, 1 - length);
        int lastM = cal.get(Calendar.MONTH);
        int lastY = cal.get(Calendar.YEAR);
        TrendChartView.TrendItem item = new TrendChartView.TrendItem();
        item.setName(lastY + "/" + (lastM + 1));
        yearPoints.add(item);
        boolean firstA = false;
        // Only slots 3, 5, 7, 9 and 11 get a label, and the first of them in a later year than
        // slot 0 shows year/month. For June 2024 they read 10, 12, 2024/2, 4 and 6; other slots
        // stay blank.
        for (int i = 1; i < length; i++) {
            int m, y;
            TrendChartView.TrendItem dayItem = new TrendChartView.TrendItem();
            cal.add(Calendar.MONTH, 1);
            m = cal.get(Calendar.MONTH) + 1;
            y = cal.get(Calendar.YEAR);
            //每隔一格显示月份，跨年后的第一个刻度显示年/月
            if (i % 2 == 1 && i != 1) {
                if (y != lastY && !firstA) {
                    dayItem.setName(y + "/" + m);
                    firstA = true;
                } else {
                    dayItem.setName(m + "");
                }

            } else {
                dayItem.setName("");
            }
            yearPoints.add(dayItem);
        }
        int count = beans.size();
        cal.setTimeInMillis(now);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Walks the list backwards, so when two records land in one slot the one nearer the front
        // of the list is written last and stays.
        for (int i = count - 1; i >= 0; i--) {
            NibpTrendJasonBean bean = beans.get(i);
            String str = bean.getPeriod();
            if (TextUtils.isEmpty(str))
                continue;
            long time = DateUtil.parseToMillis(str, "yyyyMM");
            cal.setTimeInMillis(time);
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            // Months of earlier years turn negative: 202311 seen from June 2024 gives m = 10 - 12
            // = -2, then slot 11 - (5 + 2) = 4, which is November 2023.
            if (y != year) {
                m -= (year - y) * 12;
            }
            // Every slot gets its four values in this fixed order: getMaxsys, getMinsys,
            // getMaxdia, getMindia.
            List<Integer> items = new ArrayList<Integer>();
            items.add(bean.getMaxsys());
            items.add(bean.getMinsys());
            items.add(bean.getMaxdia());
            items.add(bean.getMindia());
            //按与当前月份的差值计算位置
            int index = length - 1;
            // The slot is 11 minus the month gap, e.g. now June, April gives
            // 11 - (5 - 3) = 9.
            index -= (month - m);
            // Records older than the twelve-month window or in a future month fall outside 0 to 11
            // and are dropped.
            if (index >= 0 && index < length) {
                yearPoints.get(index).setValues(items);
            }
        }
    }

    private void buildMonthTrend(List<NibpTrendJasonBean> beans, int length) {
        monthPoints = new ArrayList<TrendChartView.TrendItem>();
        long now = currentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        //滚回到X天前
        cal.add(Calendar.DAY_OF_MONTH, -(length - 1));
        int lastMd = cal.get(Calendar.DAY_OF_MONTH);
        int lastM = cal.get(Calendar.MONTH) + 1;
        TrendChartView.TrendItem item = new TrendChartView.TrendItem();
        item.setName(lastM + "/" + lastMd);
        monthPoints.add(item);
        boolean firstA = false;
        // Labels fall on slots 3, 7, 11, 15, 19, 23 and 27, and the first labelled day in a later
        // month than slot 0 shows month/day. For 10 June 2024 slot 0 reads 5/14 and the labels run
        // 17, 21, 25, 29, 6/2, 6 and 10.
        for (int i = 1; i < length; i++) {
            int d, m;
            TrendChartView.TrendItem dayItem = new TrendChartView.TrendItem();
            //向前滚动一天
            cal.add(Calendar.DAY_OF_MONTH, 1);
            d = cal.get(Calendar.DAY_OF_MONTH);
            m = cal.get(Calendar.MONTH);
            //每4格显示一个刻度，跨月后的第一个刻度显示月/日
            if (i % 4 == 3) {
                if (!firstA && m + 1 != lastM) {
                    dayItem.setName(m + 1 + "/" + d);
                    firstA = true;
                } else {
                    dayItem.setName(d + "");
                }
            } else {
                //这一天不填充
                dayItem.setName("");
            }
            monthPoints.add(dayItem);
        }
        int count = beans.size();
        // Day distances are counted from local midnight of new Date(), while the axis labels come
        // from currentTime().
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();
        for (int i = count - 1; i >= 0; i--) {
            NibpTrendJasonBean bean = beans.get(i);
            String str = bean.getPeriod();
            if (TextUtils.isEmpty(str))
                continue;
            long millis = DateUtil.parseToMillis(str, "yyyyMMdd");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(millis);
            //距今天的天数
            int mmMin = (int) Math.round((todayMillis - millis) / 86400000.0);
            if (mmMin >= 0 && mmMin < length) {
                List<Integer> items = new ArrayList<Integer>();
                items.add(bean.getMaxsys());
                items.add(bean.getMinsys());
                items.add(bean.getMaxdia());
                items.add(bean.getMindia());
                // Today lands in slot 27 and 27 days ago in slot 0; a future date gives a negative
                // distance and fails the range check.
                monthPoints.get(length - 1 - mmMin).setValues(items);
            }
        }

    }

    private void buildWeekTrend(List<NibpTrendJasonBean> beans, int length) {
        weekPoints = new ArrayList<TrendChartView.TrendItem>();
        long now = currentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        //滚回到6天前
        cal.add(Calendar.DAY_OF_MONTH, -(length - 1));
        int lastMd = cal.get(Calendar.DAY_OF_MONTH);
        int lastM = cal.get(Calendar.MONTH) + 1;
        TrendChartView.TrendItem item = new TrendChartView.TrendItem();
        item.setName(lastM + "/" + lastMd);
        weekPoints.add(item);
        boolean firstA = false;
        for (int i = 1; i < length; i++) {
            int d, m;
            TrendChartView.TrendItem dayItem = new TrendChartView.TrendItem();
            //向前滚动一天
            cal.add(Calendar.DAY_OF_MONTH, 1);
            d = cal.get(Calendar.DAY_OF_MONTH);
            m = cal.get(Calendar.MONTH);
            //if the day is the 1st day, then use date as the name
            if (m + 1 != lastM && !firstA) {
                dayItem.setName(m + 1 + "/" + d);
                firstA = true;
            } else {
                dayItem.setName(d + "");
            }
            weekPoints.add(dayItem);
        }
        int count = beans.size();
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();
        for (int i = count - 1; i >= 0; i--) {
            NibpTrendJasonBean bean = beans.get(i);
            String str = bean.getPeriod();
            if (TextUtils.isEmpty(str))
                continue;
            long millis = DateUtil.parseToMillis(str, "yyyyMMdd");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(millis);
            //距今天的天数
            int mmMin = (int) Math.round((todayMillis - millis) / 86400000.0);
            if (mmMin >= 0 && mmMin < length) {
                List<Integer> items = new ArrayList<Integer>();
                items.add(bean.getMaxsys());
                items.add(bean.getMinsys());
                items.add(bean.getMaxdia());
                items.add(bean.getMindia());
                // Same slot rule as the month chart with seven slots: today is slot 6 and six days
                // ago is slot 0.
                weekPoints.get(length - 1 - mmMin).setValues(items);
            }
        }
    }

    /**
     * Sets the end of the year, month and week axes; the day chart does not use it.
     */
    public static long currentTime() {
        return TimeUtils.getCurrentTimeMillis();
    }


    private void buildDayTrend(List<NibpTrendJasonBean> beans, int length) {
        dayPoints = new ArrayList<TrendChartView.TrendItem>();
        for (int i = 0; i < length; i++) {
            TrendChartView.TrendItem dayItem = new TrendChartView.TrendItem();
            // With 24 slots, slots 0 and 23 read 0:00 and slot 12 reads 12:00.
            if (i == 0) {
                dayItem.setName("0:00");
            } else if (i == length / 2) {
                dayItem.setName("12:00");
            } else if (i == (length - 1)) {
                dayItem.setName("0:00");
            } else {
                dayItem.setName("");
            }
            dayPoints.add(dayItem);
        }
        int count = beans.size();
        for (int i = count - 1; i >= 0; i--) {
            NibpTrendJasonBean bean = beans.get(i);
            String str = bean.getPeriod();
            if (TextUtils.isEmpty(str))
                continue;
            long millis = DateUtil.parseToMillis(str, "yyyyMMddHH");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(millis);
            //按小时放入对应位置
            int h = cal1.get(Calendar.HOUR_OF_DAY);
            List<Integer> items = new ArrayList<Integer>();
            items.add(bean.getMaxsys());
            items.add(bean.getMinsys());
            items.add(bean.getMaxdia());
            items.add(bean.getMindia());
            // Only the hour picks the slot, so records from different days with the same hour
            // overwrite each other; HOUR_OF_DAY runs 0 to 23 and always fits the 24 slots.
            dayPoints.get(h).setValues(items);
        }
    }
}
