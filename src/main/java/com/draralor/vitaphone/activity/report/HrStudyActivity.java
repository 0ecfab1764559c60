/*
 * Static heart-rate learning screen that shows a fixed sample: the value 65 in the label and the
 * status view, and a built-in curve drawn by HrView. onCreate styles the title bar, binds the
 * three views in initViews, and only then fills them in showSampleData.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.views.TempStatusView;
import com.draralor.vitaphone.views.chat.HrView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class HrStudyActivity extends BaseTitleActivity {

    private TempStatusView statusView;

    private TextView hrValueView;

    private HrView hrChartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_study);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getResources().getString(R.string.hr_study));
        initViews();
        showSampleData();
    }


    private void initViews() {
        statusView = (TempStatusView) findViewById(R.id.hr_status_view);
        hrValueView = (TextView) findViewById(R.id.tv_hr_value);
        hrChartView = (HrView) findViewById(R.id.hr_chat);
    }

    private void showSampleData() {
        hrValueView.setText("" + 65);
        statusView.setValue(65);
        // Twenty-eight hard-coded samples, ranging from 90 to 150, form the demonstration curve.
        List<Integer> points = new ArrayList<Integer>();
        points.add(130);
        points.add(135);
        points.add(137);
        points.add(129);
        points.add(123);

        points.add(130);
        points.add(135);
        points.add(139);
        points.add(140);
        points.add(136);
        points.add(133);
        points.add(132);

        points.add(120);
        points.add(115);
        points.add(110);
        points.add(99);
        points.add(90);
        points.add(115);
        points.add(120);
        points.add(130);
        points.add(140);
        points.add(144);
        points.add(147);
        points.add(148);
        points.add(150);
        points.add(146);
        points.add(140);
        points.add(143);
        // HrSingleMeasureActivity passes this argument to HrView.setData as a duration in seconds,
        // so here the 28 points span 300 seconds.
        hrChartView.setData(points, 300);

    }
}
