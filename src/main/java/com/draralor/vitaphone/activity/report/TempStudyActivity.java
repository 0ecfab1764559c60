/*
 * Shows the static "learn about temperature" page: all visible content comes from the inflated
 * layout, the title bar gets the third-level color, back-button image and background, and the
 * title is a fixed Chinese string.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * 了解体温
 */
@SuppressLint("ResourceAsColor")
public class TempStudyActivity extends BaseTitleActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_study);
		
		this.setTitleColor(R.color.three_level_title_color);
		this.setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
		
		this.setTitleText("了解体温");
		initViews();
	}

	private void initViews() {
	}
	
}
