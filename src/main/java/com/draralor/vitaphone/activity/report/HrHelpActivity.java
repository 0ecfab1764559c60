package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.views.TempStatusView;

@SuppressLint("ResourceAsColor")
public class HrHelpActivity extends BaseTitleActivity {

    private TempStatusView statusView;

    private TextView hrValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_help);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getResources().getString(R.string.hr_help));
        initViews();
        showDefaultValue();
    }

    /**
     * Only looks up the views; it must run before showDefaultValue writes to them.
     */
    private void initViews() {
        statusView = (TempStatusView) findViewById(R.id.hr_status_view);
        hrValueView = (TextView) findViewById(R.id.tv_hr_value);
    }

    /**
     * Fixed sample of 65 for both the number and the status gauge; no measured data is used.
     */
    private void showDefaultValue() {
        hrValueView.setText("" + 65);
        statusView.setValue(65);
    }
}
