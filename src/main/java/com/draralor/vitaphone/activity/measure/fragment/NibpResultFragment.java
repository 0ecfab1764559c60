/*
 * Shows one finished blood-pressure measurement. onCreate sets the layout, binds the views, then
 * pulls the result from the host ResultActivity through buildDots(). It writes the start time and
 * the systolic and diastolic values into texts. The same pair goes to the square view, and the
 * sample list plus the duration in seconds go to the chart. Tapping the help text opens
 * NibpStudyActivity.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.measure.ResultActivity;
import com.draralor.vitaphone.activity.report.NibpStudyActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.MeasureResultBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;
import com.draralor.vitaphone.views.NibpSquareView;
import com.draralor.vitaphone.views.chat.NibpView;

/**
 * 
 * 血压测量结果
 *
 */
public class NibpResultFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = NibpResultFragment.class.getSimpleName();
	
	/** 收缩压值 */
	private TextView sysText;
	
	/** 舒张压值 */
	private TextView diaText;
	
	/** 血压压力描述 */
	private NibpSquareView squareView;
	
	/** 血压结果说明控件 */
	private TextView helpText;
	
	/** 测量时间 */
	private TextView timeText;
	
	/** 血压测量图表 */
	private NibpView nibpChart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before bindViews, because the lookups there read ids from this layout.
		setContentLayout(R.layout.fragment_nibp_result);
		
		bindViews();
		setupViews();
		showResult();
	}
	
	/***
	 * 加载控件
	 */
	private void bindViews() {
		sysText = (TextView) findContentView(R.id.tv_sys);
		diaText = (TextView) findContentView(R.id.tv_dia);
		squareView = (NibpSquareView) findContentView(R.id.nibp_square_view);
		
		helpText = (TextView) findContentView(R.id.tv_nibp_help);
		timeText = (TextView) findContentView(R.id.tv_reslut_time);
		nibpChart = (NibpView) findContentView(R.id.nibp_chat);
		
		helpText.setOnClickListener(this);
	}
	
	private void setupViews() {
		
	}
	
	/**
	 * 显示结果
	 */
	private void showResult() {
		// The cast assumes the host is a ResultActivity and is not null. A null result leaves all
		// views at their layout defaults.
		MeasureResultBean bean = ((ResultActivity)getActivity()).buildDots();
		if(null != bean) {
			timeText.setText(DateUtil.formatDateTime(bean.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
			int sysValue = bean.getSys();
			int diaValue = bean.getDia();
			sysText.setText(ValueFormatter.formatValue(sysValue));
			diaText.setText(ValueFormatter.formatValue(diaValue));
			
			// The square view gets both pressures together, so it can place the pair as one
			// reading.
			squareView.setPressure(sysValue, diaValue);
			
			// The long difference is divided before the cast. For example, start 0 and stop 95,500
			// ms give 95 seconds, with the fraction dropped.
			int measureTime = (int) ((bean.getStopTime()-bean.getStartTime())/1000);
			nibpChart.setData(bean.getListData(), measureTime);
		}
	}
	

	/**
	 * 点击事件回调函数
	 */
	@Override
	public void onClick(View view) {
		// Only tv_nibp_help is wired to this listener. Any other id reaches default and is
		// ignored.
		switch(view.getId()) {
		case R.id.tv_nibp_help:
			Intent intent = new Intent(getActivity(), NibpStudyActivity.class);   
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
}
