/*
 * Builds HRV trend series for one account over four ranges: 24 hours, 7 days, 28 days and 12
 * months. Each load method sends a request tagged with a code from 10000 to 10003. That code
 * returns as connectionId in onResponse, which parses the JSON into beans and passes them to
 * updateSeries. updateSeries builds a fixed-length list of chart entries with axis labels, fills
 * four averaged values into each matching slot, and posts the list to the handler with the code as
 * its what value. Failures and empty replies post null under the same code.
 */
package com.draralor.vitaphone.activity.report.presenter;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.api.ResponseCallback;
import com.draralor.vitaphone.api.UploadRequest;
import com.draralor.vitaphone.bean.reportbeans.HrvTrendJasonBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.TimeUtils;
import com.draralor.vitaphone.views.HrvTrendView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class HrvTrendPresenter implements ResponseCallback, TimeRangeLoader {

    private Handler handler;
    private UploadRequest requester;
    private String account;

    /**
     * Each build assigns a new list to these fields, so a list already posted is not changed by a
     * later build.
     */
    private List<HrvTrendView.TrendData> dayPoints;
    private List<HrvTrendView.TrendData> weekPoints;
    private List<HrvTrendView.TrendData> monthPoints;
    private List<HrvTrendView.TrendData> yearPoints;

    public HrvTrendPresenter(Handler handler, String account) {
        this.handler = handler;
        requester = new UploadRequest(this);
        this.account = account;
    }

    /**
     * A connectionId outside 10000 to 10003 with data posts nothing, because the switch has no
     * default.
     */
    private void updateSeries(List<HrvTrendJasonBean> jsonBeans, int connectionId) {
        if (jsonBeans == null || jsonBeans.size() == 0) {
            postMessage(connectionId, null);
            return;
        }

        switch (connectionId) {
            case 10000:
                buildDayPoints(jsonBeans, 24);
                postMessage(connectionId, dayPoints);
                break;
            case 10001:
                buildWeekPoints(jsonBeans, 7);
                postMessage(connectionId, weekPoints);
                break;
            case 10002:
                buildMonthPoints(jsonBeans, 28);
                postMessage(connectionId, monthPoints);
                break;
            case 10003:
                buildYearPoints(jsonBeans, 12);
                postMessage(connectionId, yearPoints);
                break;
        }
    }

    private void buildDayPoints(List<HrvTrendJasonBean> jsonBeans, int totalPoints) {
        dayPoints = new ArrayList<>();
        for (int i = 0; i < totalPoints; ++i) {
            HrvTrendView.TrendData trendItem = new HrvTrendView.TrendData();
            // Only slots 0, 12 and 23 carry labels; slot 23 repeats "0:00" to mark the end of the
            // day.
            if (i == 0) {
                trendItem.setLabel("0:00");
            } else if (i == 12) {
                trendItem.setLabel("12:00");
            } else if (i == 23) {
                trendItem.setLabel("0:00");
            } else {
                trendItem.setLabel("");
            }
            dayPoints.add(trendItem);
        }

        // Walks the beans from last to first, so when two beans map to the same slot, the one
        // nearer the front of the list is written last and wins.
        for (int i = jsonBeans.size() - 1; i >= 0; i--) {
            HrvTrendJasonBean jsonItem = jsonBeans.get(i);
            String timeOfDay = jsonItem.getPeriod();
            if (!TextUtils.isEmpty(timeOfDay)) {
                // Only the hour field is used, read in the device's default time zone, so a period
                // ending in hour 9 fills slot 9.
                long ts = DateUtil.parseToMillis(timeOfDay, "yyyyMMddHH");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(ts);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // The four averages go to value0, value1, value3 and value2 in that order: avgylzs
                // is stored as value2 and avgkynl as value3. Every builder in this class keeps
                // that mapping.
                dayPoints.get(hour).setValue0(jsonItem.getAvgtired());
                dayPoints.get(hour).setValue1(jsonItem.getAvgjsyl());
                dayPoints.get(hour).setValue3(jsonItem.getAvgkynl());
                dayPoints.get(hour).setValue2(jsonItem.getAvgylzs());
            }
        }
    }

    /**
     * Builds seven daily slots ending today, with the label clock taken from TimeUtils.
     */
    private void buildWeekPoints(List<HrvTrendJasonBean> jsonBeans, int totalPoints) {
        weekPoints = new ArrayList<>();
        long now = currentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // Moves back six days, so slot 0 is six days ago and slot 6 is today.
        cal.add(Calendar.DAY_OF_MONTH, -(totalPoints - 1));
        int start_date = cal.get(Calendar.DAY_OF_MONTH);
        int start_month = cal.get(Calendar.MONTH) + 1;
        HrvTrendView.TrendData trendItem = new HrvTrendView.TrendData();
        trendItem.setLabel(start_month + "/" + start_date);
        weekPoints.add(trendItem);
        boolean monthShown = false;
        for (int i = 1; i < totalPoints; ++i) {
            HrvTrendView.TrendData dayTrendItem = new HrvTrendView.TrendData();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            int date = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            // When the window crosses into a new month, the first day of that month is labelled
            // month/day and the other days show only the day number.
            if (month != start_month && monthShown == false) {
                dayTrendItem.setLabel(month + "/" + date);
                monthShown = true;
            } else {
                dayTrendItem.setLabel("" + date);
            }
            weekPoints.add(dayTrendItem);
        }

        // Midnight today, from the system clock, is the reference for matching data to slots.
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long today_ts = today.getTimeInMillis();

        for (int i = jsonBeans.size() - 1; i >= 0; i--) {
            HrvTrendJasonBean jsonItem = jsonBeans.get(i);
            String dayInString = jsonItem.getPeriod();
            if (!TextUtils.isEmpty(dayInString)) {
                long ts = DateUtil.parseToMillis(dayInString, "yyyyMMdd");
                Calendar.getInstance().setTimeInMillis(ts);
                // Rounding absorbs days that are not 24 hours long: a 23-hour or 25-hour gap gives
                // 0.96 or 1.04 days, and both round to 1.
                int daysAgo = (int) Math.round((today_ts - ts) / 86400000.0);
                if (daysAgo >= 0 && daysAgo < totalPoints) {
                    // Today maps to slot 6 and six days ago to slot 0; dates in the future or
                    // seven or more days back are skipped.
                    weekPoints.get(totalPoints - 1 - daysAgo).setValue0(jsonItem.getAvgtired());
                    weekPoints.get(totalPoints - 1 - daysAgo).setValue1(jsonItem.getAvgjsyl());
                    weekPoints.get(totalPoints - 1 - daysAgo).setValue3(jsonItem.getAvgkynl());
                    weekPoints.get(totalPoints - 1 - daysAgo).setValue2(jsonItem.getAvgylzs());

                }
            }
        }
    }

    /**
     * Same slot mapping as the weekly build, over 28 daily slots, with sparser labels.
     */
    private void buildMonthPoints(List<HrvTrendJasonBean> jsonBeans, int totalPoints) {
        monthPoints = new ArrayList<>();
        long now = currentTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.add(Calendar.DAY_OF_MONTH, -(totalPoints - 1));
        int start_date = cal.get(Calendar.DAY_OF_MONTH);
        int start_month = cal.get(Calendar.MONTH) + 1;
        HrvTrendView.TrendData trendItem = new HrvTrendView.TrendData();
        trendItem.setLabel(start_month + "/" + start_date);
        monthPoints.add(trendItem);
        boolean monthShown = false;
        for (int i = 1; i < totalPoints; ++i) {
            HrvTrendView.TrendData dayTrendItem = new HrvTrendView.TrendData();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            int date = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            // Labels appear only where i % 4 == 3, that is slots 3, 7, 11 and so on up to 27, plus
            // the start label in slot 0.
            if (i % 4 == 3) {
                if (month != start_month && monthShown == false) {
                    dayTrendItem.setLabel(month + "/" + date);
                    monthShown = true;
                } else {
                    dayTrendItem.setLabel("" + date);
                }
            } else {
                dayTrendItem.setLabel("");
            }
            monthPoints.add(dayTrendItem);
        }

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long today_ts = today.getTimeInMillis();

        for (int i = jsonBeans.size() - 1; i >= 0; i--) {
            HrvTrendJasonBean jsonItem = jsonBeans.get(i);
            String dayInString = jsonItem.getPeriod();
            if (!TextUtils.isEmpty(dayInString)) {
                long ts = DateUtil.parseToMillis(dayInString, "yyyyMMdd");
                Calendar.getInstance().setTimeInMillis(ts);
                // Example: data from 27 days ago gives daysAgo 27 and slot 28 - 1 - 27 = 0; data
                // from 28 days ago falls outside the range.
                int daysAgo = (int) Math.round((today_ts - ts) / 86400000.0);
                if (daysAgo >= 0 && daysAgo < totalPoints) {
                    monthPoints.get(totalPoints - 1 - daysAgo).setValue0(jsonItem.getAvgtired());
                    monthPoints.get(totalPoints - 1 - daysAgo).setValue1(jsonItem.getAvgjsyl());
                    monthPoints.get(totalPoints - 1 - daysAgo).setValue3(jsonItem.getAvgkynl());
                    monthPoints.get(totalPoints - 1 - daysAgo).setValue2(jsonItem.getAvgylzs());

                }
            }
        }
    }

    /**
     * Delegates to TimeUtils; the axis labels of the week, month and year series use this clock.
     */
    public static long currentTime() {
        return TimeUtils.getCurrentTimeMillis();
    }

    /**
     * Builds twelve monthly slots ending with the current month, labelled year/month at the start.
     */
    private void buildYearPoints(List<HrvTrendJasonBean> jsonBeans, int totalPoints) {
        yearPoints = new ArrayList<>();
        long now = currentTime();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // 1 - 12 = -11, so slot 0 is eleven months back. Calendar months are zero-based, hence the
        // + 1 in the labels.
        cal.add(Calendar.MONTH, 1 - totalPoints);
        int start_month = cal.get(Calendar.MONTH);
        int start_year = cal.get(Calendar.YEAR);
        HrvTrendView.TrendData trendItem = new HrvTrendView.TrendData();
        trendItem.setLabel(start_year + "/" + (start_month + 1));
        yearPoints.add(trendItem);
        boolean yearShown = false;
        for (int i = 1; i < totalPoints; ++i) {
            HrvTrendView.TrendData dayTrendItem = new HrvTrendView.TrendData();
            cal.add(Calendar.MONTH, 1);
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            // Labels land on slots 3, 5, 7, 9 and 11; slot 1 is skipped so it does not crowd the
            // start label.
            if (i % 2 == 1 && i != 1) {
                if (year != start_year && yearShown == false) {
                    dayTrendItem.setLabel(year + "/" + month);
                    yearShown = true;
                } else {
                    dayTrendItem.setLabel("" + month);
                }
            } else {
                dayTrendItem.setLabel("");
            }
            yearPoints.add(dayTrendItem);
        }

        int count = jsonBeans.size();
        // The calendar is reset to now because the labelling loop moved it forward.
        cal.setTimeInMillis(now);
        int thisMonth = cal.get(Calendar.MONTH);
        int thisYear = cal.get(Calendar.YEAR);
        for (int i = count - 1; i >= 0; i--) {
            HrvTrendJasonBean jsonItem = jsonBeans.get(i);
            String month = jsonItem.getPeriod();
            if (!TextUtils.isEmpty(month)) {
                long ts = DateUtil.parseToMillis(month, "yyyyMM");
                cal.setTimeInMillis(ts);
                int monthY = cal.get(Calendar.YEAR);
                int monthN = cal.get(Calendar.MONTH);
                // Months of the current year are shifted by a full year so the slot counts back from the current month
                if (monthY == thisYear) {
                    monthN += 12;
                }

                // Example with thisMonth 4: a current-year month 4 becomes 16, giving 11 - (4 + 12
                // - 16) = 11, the last slot; last year's month 5 gives 11 - (16 - 5) = 0; last
                // year's month 4 gives -1 and is dropped.
                int inx = totalPoints - 1 - (thisMonth + 12 - monthN);
                if (inx >= 0 && inx < totalPoints) {
                    yearPoints.get(inx).setValue0(jsonItem.getAvgtired());
                    yearPoints.get(inx).setValue1(jsonItem.getAvgjsyl());
                    yearPoints.get(inx).setValue3(jsonItem.getAvgkynl());
                    yearPoints.get(inx).setValue2(jsonItem.getAvgylzs());
                }

            }
        }
    }

    @Override
    public void loadYear() {
        // Code 10003 returns as connectionId in onResponse and selects the yearly series.
        requester.sendHrvData(account, "year", 10003);
    }

    /**
     * Android delivers the message on the handler's looper thread, so the receiver gets the list
     * there.
     */
    public void postMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Replies for any other URL are ignored. On success, data is cast to JSONArray.
     */
    @Override
    public void onResponse(int errno, Object data, int urlId, int connectionId) {
        if (urlId == R.string.history_data_trends) {
            if (errno == 0) {
                JSONArray jsonArray = (JSONArray) data;
                List<HrvTrendJasonBean> jsonBeans = HrvTrendJasonBean.createListFromJSONOArray(jsonArray);
                updateSeries(jsonBeans, connectionId);
            } else {
                postMessage(connectionId, null);
            }
        }
    }

    /**
     * Code 10002 returns as connectionId and selects the 28-day series; the account is logged
     * under the tag TRACE first.
     */
    @Override
    public void loadMonth() {
        Log.i("TRACE", "==================VP:account1:" + account);
        requester.sendHrvData(account, "month", 10002);
    }


    /**
     * Code 10001 returns as connectionId and selects the 7-day series.
     */
    @Override
    public void loadWeek() {
        requester.sendHrvData(account, "week", 10001);
    }

    /**
     * Code 10000 returns as connectionId and selects the 24-hour series.
     */
    @Override
    public void loadDay() {
        requester.sendHrvData(account, "day", 10000);
    }
}
