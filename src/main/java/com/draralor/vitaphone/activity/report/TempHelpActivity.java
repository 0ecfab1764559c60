/*
 * Shows the temperature help screen: it inflates its layout, applies the same third-level title
 * color, back-button image and title-bar background as the blood-pressure help page, and sets a
 * fixed Chinese title text.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * 体温帮助页面
 */
@SuppressLint("ResourceAsColor")
public class TempHelpActivity extends BaseTitleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_help);
		
		this.setTitleColor(R.color.three_level_title_color);
		this.setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
		
		this.setTitleText("温度帮助");
		
		
	}

}
