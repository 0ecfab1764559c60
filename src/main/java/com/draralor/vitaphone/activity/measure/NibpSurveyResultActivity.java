/*
 * Shows the blood-pressure result screen; onCreate only styles the shared title bar with the
 * report title and inflates activity_nibp_survey_result, and the class holds no state.
 */
package com.draralor.vitaphone.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * @ClassName: NibpSurveyResultActivity
 * @Description: 血压测量结果界面
 */

public class NibpSurveyResultActivity extends BaseTitleActivity {

    private static final String TAG = NibpSurveyResultActivity.class.getSimpleName();

    /**
     * 1.修改主题
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.report_title);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is styled before setContentView, in the same order the measuring screen
        // uses.
        initTitle(); // 1、修改Title主题
        setContentView(R.layout.activity_nibp_survey_result);
    }

}
