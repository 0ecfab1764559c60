/*
 * Fragment that shows today's date and weekday. onCreate sets the layout, then initViews looks up
 * the two text views and fills them once from the device clock and the week string array.
 */
package com.draralor.vitaphone.activity.plan.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.util.DateUtil;

import java.util.Calendar;

public class TodayPlanFragment extends BaseFragment {

    final static String TAG = TodayPlanFragment.class.getSimpleName();

    private TextView dateView;
    private TextView weekView;

    private void showDateAndWeek() {
        String date = DateUtil.formatDateTime(System.currentTimeMillis(), "MM月dd日");
        dateView.setText(date);
        Calendar calendar = Calendar.getInstance();
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        String[] weekArr = getResources().getStringArray(R.array.week);
        // Calendar numbers the days from Sunday=1 to Saturday=7, but the week array is read
        // Monday-first. Sunday (1) maps to index 6 and Monday (2) to index 0, so Wednesday (4)
        // gives weekArr[2]. The array must therefore hold at least seven entries.
        if ("1".equals(week)) {
            weekView.setText(weekArr[6]);
        } else if ("2".equals(week)) {
            weekView.setText(weekArr[0]);
        } else if ("3".equals(week)) {
            weekView.setText(weekArr[1]);
        } else if ("4".equals(week)) {
            weekView.setText(weekArr[2]);
        } else if ("5".equals(week)) {
            weekView.setText(weekArr[3]);
        } else if ("6".equals(week)) {
            weekView.setText(weekArr[4]);
        } else if ("7".equals(week)) {
            weekView.setText(weekArr[5]);
        }
    }

    private void initViews() {
        dateView = (TextView) findContentView(R.id.tv_today_label);
        weekView = (TextView) findContentView(R.id.tv_way);
        showDateAndWeek();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up its views in this content, so it must run after setContentLayout.
        setContentLayout(R.layout.fragment_today_plan);
        initViews();

    }
}
