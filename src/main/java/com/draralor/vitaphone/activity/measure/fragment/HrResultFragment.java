/*
 * Shows one finished heart-rate measurement. onCreate sets the layout, looks up the views, then
 * asks the host ResultActivity for the result through buildDots(). It fills the average, minimum
 * and maximum texts, the status view, the chart and the start time from that result. Tapping the
 * help text opens HrStudyActivity.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.ResultActivity;
import com.draralor.vitaphone.activity.report.HrStudyActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.measure.record.RecordFile.IntListCallback;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.TempStatusView;
import com.draralor.vitaphone.views.chat.HrView;

import java.util.List;

/**
 * 
 * HR测量结果
 *
 */
public class HrResultFragment extends BaseFragment implements View.OnClickListener, IntListCallback{
	private static final String TAG = HrResultFragment.class.getSimpleName();
	
	/** 本地Application  */
	private VitaPhoneApplication app;
	
	/** HR 平均值 */
	private TextView aveHrText;
	

	/** HR 最小值 */
	private TextView minHrText;
	
	/** HR 最大值  */
	private TextView maxHrText;
	
	/** 心率状态图 */
	private TempStatusView tempStatusView;
	
	/** HR测量结果图 */
	private HrView hrChart;
	
	/** 测量时间  */
	private TextView timeText;
	
	/** HR测量结果解释 */
	private TextView hrHelpText;
	

	/**
	 * The layout is set before bindViews, because every lookup in bindViews reads ids from that
	 * layout. showResult runs last, because it writes into the fields that bindViews fills.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.fragment_hr_result);
		
		initApplication();
		bindViews();
		showResult();
	}
	
	/***
	 * 加载控件
	 */
	private void bindViews() {
		aveHrText = (TextView) findContentView(R.id.tv_ave_hr);
		minHrText = (TextView) findContentView(R.id.tv_min_hr);
		maxHrText = (TextView) findContentView(R.id.tv_max_hr);
		
		tempStatusView  = (TempStatusView) findContentView(R.id.hr_status_view);
		hrChart= (HrView) findContentView(R.id.hr_chat);
		
		hrHelpText = (TextView) findContentView(R.id.tv_hr_help);
		timeText = (TextView) findContentView(R.id.tv_reslut_time);
		
		hrHelpText.setOnClickListener(this);
	}
	
	/**
	 * 显示结果
	 */
	private void showResult() {
		// With no host activity, or with a null result from buildDots(), every view keeps its
		// layout default.
		if(null != getActivity()) {
			MeasureResultBean bean = ((ResultActivity)getActivity()).buildDots();
			if(null != bean) {
				int aveHrValue = bean.getHr();
				
				// The average and the extremes all go through formatValueBelow250, so the three
				// texts share one display rule.
				aveHrText.setText(ValueFormatter.formatValueBelow250(aveHrValue));
				minHrText.setText(ValueFormatter.formatValueBelow250(bean.getMinHr()));
				maxHrText.setText(ValueFormatter.formatValueBelow250(bean.getMaxHr()));
				tempStatusView.setVisibility(View.VISIBLE);
				// The status view is driven by the average alone, not by the minimum or maximum.
				tempStatusView.setValue(aveHrValue);
				
				
				// The cast binds to the millisecond difference before the division. For example,
				// start 1,000 and stop 61,000 give 60,000, so the chart receives 60 seconds.
				int measureTime = (int) (bean.getStopTime()-bean.getStartTime())/1000;
				hrChart.setData(bean.getListHr(), measureTime);
				// The average is passed to the chart separately from the sample list, alongside
				// the same value shown in aveHrText.
				hrChart.setmAveValue(aveHrValue);
				
				timeText.setText(DateUtil.formatDateTime(bean.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
			}
		}
	}
	
	/**
	 * 初始化程序数据
	 */
	private void initApplication() {
		// Needs a host activity at onCreate time. Unlike showResult, it has no null check.
		app = (VitaPhoneApplication)getActivity().getApplication();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// Only the help text registers this listener. Any other id falls through to default and
		// does nothing.
		switch(view.getId()) {
		case R.id.tv_hr_help:
			Intent intent = new Intent(getActivity(), HrStudyActivity.class);   
		    startActivity(intent);   
			break;
			default:
				break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoaded(List<Integer> body) {
	}
}
