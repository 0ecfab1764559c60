/*
 * Shows the static about-us screen: the title bar gets its text, third-level colour, back-button
 * image and background, then the about layout is set.
 */
package com.draralor.vitaphone.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

@SuppressLint("ResourceAsColor")
public class AboutUsActivity extends BaseTitleActivity {

    private void initTitle() {
        setTitleText(getString(R.string.setting_about_us));
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.activity_about_us);
    }
}
