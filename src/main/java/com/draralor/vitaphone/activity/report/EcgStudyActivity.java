package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

@SuppressLint("ResourceAsColor")
public class EcgStudyActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_study);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitle(R.string.help_comprehend_electrocardiogram);
        initViews();
    }

    /**
     * Empty; the page shows only its static layout.
     */
    private void initViews() {
    }
}
