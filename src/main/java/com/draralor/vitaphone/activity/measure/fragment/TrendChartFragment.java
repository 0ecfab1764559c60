/*
 * Builds the printed-report trend page. The host PrintReportActivity is told to initReport first;
 * then this fragment reads its selections and measure table. The day interval and night interval
 * are shown as text. A single day period string is split into a start and an end, giving both the
 * day range and the reversed sleep range. The chart is drawn to a bitmap that is shown in an
 * ImageView and recycled when the fragment is destroyed.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.measure.PrintReportActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.model.SelectionInfo;
import com.draralor.vitaphone.views.BloodPressureChart;
import com.bravitec.app.support.Logger;

import java.util.List;

public class TrendChartFragment extends BaseFragment {
	/** Trend Bitmap生成工具  */
	private BloodPressureChart chart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.fragment_trend);
		Logger.info("dev", "TrendChartFragment");
		loadChart();
	}
	
	/**
	 * 加载趋势图
	 */
	private void loadChart() {
		((PrintReportActivity)getActivity()).initReport();
		ImageView trendImageview = (ImageView) findContentView(R.id.iv_trend);
		List<SelectionInfo> selectionInfos = ((PrintReportActivity)getActivity()).getSelections();
		
		TextView dayInterTxetView = (TextView) findContentView(R.id.tv_day_interval);
		TextView sleepInterTxetView = (TextView) findContentView(R.id.tv_sleep_inter);
		TextView dayRangeTxetView = (TextView) findContentView(R.id.tv_day_range);
		TextView sleepRangeTxetView = (TextView) findContentView(R.id.tv_sleep_range);
		DynamicMeasureTable measureTable = ((PrintReportActivity) getActivity()).getMeasureTable();
		int ninterval = measureTable.getNinterval();
		int dinterval = measureTable.getDinterval();
		String strDperiod = measureTable.getDperiod();
		// The period must contain "-", otherwise strings[1] throws. With "07:00-22:00", the day
		// range shows "07:00-22:00" and the sleep range shows "22:00-07:00".
		String[] strings  = strDperiod.split("-");
		String swfnEnd = strings[1];
		String swfnStart = strings[0];
		sleepRangeTxetView.setText(swfnEnd+ "-" +  swfnStart);
		dayRangeTxetView.setText(swfnStart+ "-" +  swfnEnd);
		dayInterTxetView.setText(String.valueOf(dinterval));
		sleepInterTxetView.setText(String.valueOf(ninterval));
		
		// The end comes before the start in this call, the same order as the sleep range.
		chart = new BloodPressureChart(getActivity(),selectionInfos,swfnEnd,swfnStart,"line.png");
		Bitmap bmBitmap = chart.getBitmap();
		trendImageview.setImageBitmap(bmBitmap);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// chart stays null if loadChart never reached its construction, so the recycle step is
		// skipped then.
		if(null != chart) {
			chart.recycle();
		}
	}
}
