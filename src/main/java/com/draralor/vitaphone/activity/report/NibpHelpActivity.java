/*
 * Shows the blood-pressure help screen: it inflates the help layout, gives the title bar the
 * third-level title color, back-button image and background, and then sets the title from the
 * nibp_help string resource.
 */
package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;

/**
 * 血压帮助页面
 */
@SuppressLint("ResourceAsColor")
public class NibpHelpActivity extends BaseTitleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nibp_help);
		
		this.setTitleColor(R.color.three_level_title_color);
		this.setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
		
		this.setTitleText(getResources().getString(R.string.nibp_help));
		
		
	}

}
