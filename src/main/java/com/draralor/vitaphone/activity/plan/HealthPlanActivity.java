/*
 * Shows the fixed daily health plan screen. onCreate sets the title bar, looks up the four plan
 * entries, and builds two dialogs ahead of time. It then writes today's month and day into the
 * header. The 6, 16 and 22 o'clock entries share one dialog, whose image and time text are swapped
 * before each show. The 30-second entry opens its own dialog with fixed content.
 */
package com.draralor.vitaphone.activity.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.dialog.BigBaseDialog;
import com.draralor.vitaphone.util.TimeUtils;

import java.util.Calendar;

public class HealthPlanActivity extends BaseTitleActivity implements View.OnClickListener{
	/***今日时间　月份*/
	private TextView monthText;
	/***今日时间　日期*/
	private TextView dayText;
	/** 6点计划布局 */
	private View sixClockPlan;
	/** 16点计划布局 */
	private View sixteenClockPlan;
	/** 22点计划布局 */
	private View twentyTwoClockPlan;
	/** 30s计划布局 */
	private View every30sPlan;

	/**
	 * Shared by the three clock plans. onClick refills planImage and planTimeText before every
	 * show, so the last tapped plan decides what it displays.
	 */
	private BigBaseDialog basicDialog;
	/**
	 * Holds the layout for the every-30-seconds plan. Nothing in it changes after initViews.
	 */
	private BigBaseDialog every30sDialog;
	/** 测量计划描述的布局的图片 */
	private ImageView planImage;
	/** 测量描述布局的计划时间段描述 */
	private TextView planTimeText;
	
	/** 标题栏 */
	private void initTitleBar() {
		setTitleText(getResources().getString(R.string.health_plan_title));
		setTitleBarColor(getResources().getColor(R.color.text_color_10));
		setLeftButtonBackgroundResource(R.drawable.ic_main_meun);
		hideTitleShadow();
	}

	/** 初始化子控件*/
	private void initViews(){
		monthText = (TextView) findViewById(R.id.tv_time_month);
		dayText = (TextView) findViewById(R.id.tv_time_day_number);
		sixClockPlan = findViewById(R.id.rl_6_clock_plan);
		sixteenClockPlan = findViewById(R.id.rl_16_clock_plan);
		twentyTwoClockPlan = findViewById(R.id.rl_22_clock_plan);
		every30sPlan = findViewById(R.id.rl_30_seconds_plan);

		sixClockPlan.setOnClickListener(this);
		sixteenClockPlan.setOnClickListener(this);
		twentyTwoClockPlan.setOnClickListener(this);
		every30sPlan.setOnClickListener(this);
		
		
		// Both dialogs are created once here and reused on every click, instead of being built per
		// tap.
		basicDialog = new BigBaseDialog(this);
		every30sDialog = new BigBaseDialog(this);
		
		basicDialog.showCancelButton();
		every30sDialog.showCancelButton();
		
		basicDialog.setContentView(R.layout.dialog_health_basic_measure);
		every30sDialog.setContentView(R.layout.dialog_health_every_30s_measure);
		
		// These views are found inside basicDialog's content, not in the activity. That is why
		// they are only valid after the setContentView call above.
		planImage = (ImageView) basicDialog.findContentViewById(R.id.iv_health_plan_image);
		planTimeText = (TextView) basicDialog.findContentViewById(R.id.tv_health_plan_time_quantum);

	}
	
	private void updateDate() {
		long date = TimeUtils.getCurrentTimeMillis();
		// The time comes from TimeUtils rather than straight from the Calendar, then goes into a
		// Calendar to split out the fields.
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// Calendar.MONTH counts from 0, hence the +1. In March, get returns 2, so the text becomes
		// "3" followed by the month suffix string.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String monthString = month+"" +getString(R.string.public_month);
		String dayString = day+"";
		monthText.setText(monthString);
		dayText.setText(dayString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_plan);
		initTitleBar();
		initViews();
		updateDate();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_6_clock_plan:
			// Guards cover the case where the dialog layout lacks either id; the dialog still
			// opens with its previous content.
			if(planImage != null){
				planImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_6_clock));
			}
			if(planTimeText != null){
				planTimeText.setText(getResources().getString(R.string.health_plan_time_quantum_600_1000));
			}
			basicDialog.show();
			break;
		case R.id.rl_16_clock_plan:
			if(planImage != null){
				planImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_16_clock));
			}
			if(planTimeText != null){
				planTimeText.setText(getResources().getString(R.string.health_plan_time_quantum_1600_2000));
			}
			basicDialog.show();
			break;
		case R.id.rl_22_clock_plan:
			if(planImage != null){
				planImage.setImageDrawable(getResources().getDrawable(R.drawable.iv_22_clock));
			}
			if(planTimeText != null){
				planTimeText.setText(getResources().getString(R.string.health_plan_time_quantum_2200_2400));
			}
			basicDialog.show();
			break;
		// The 30-second plan needs no per-click setup, because its dialog content is fixed in
		// initViews.
		case R.id.rl_30_seconds_plan:
			every30sDialog.show();
			break;
		default:
			break;
		}

	}
}
