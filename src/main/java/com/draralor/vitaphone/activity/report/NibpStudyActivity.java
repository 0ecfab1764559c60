package com.draralor.vitaphone.activity.report;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.views.NibpTrendView;

/**
 * 了解血压
 */
@SuppressLint("ResourceAsColor")
public class NibpStudyActivity extends BaseTitleActivity {
	private NibpTrendView trendView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nibp_study);
		
		this.setTitleColor(R.color.three_level_title_color);
		this.setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
		setTitleBarBackgroundId(R.drawable.three_level_title_bg);
		
		this.setTitle(R.string.help_comprehend_blood_pressure);
		// Must come after setContentView, because initViews looks up the trend view from this
		// layout and would get null before it.
		initViews();
	}

	private void initViews() {
		trendView = (NibpTrendView) findViewById(R.id.nibp_trend_view);
		// The chart shows built-in sample data, not the user's own measurements.
		trendView.loadSampleData();
	}
	
}
