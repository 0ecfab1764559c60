/*
 * Static ECG help screen: onCreate loads its layout, applies the third-level title bar colour,
 * back button image and background, and sets the ECG help string as the title text.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * 名称: 心电帮助<br>
 **/
@SuppressLint("ResourceAsColor")
public class EcgHelpActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_help);
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
        setTitleText(getResources().getString(R.string.ecg_help));
    }
}
