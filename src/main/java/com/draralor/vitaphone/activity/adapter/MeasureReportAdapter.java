/*
 * Lists single measurement reports from MeasureReportBean records, one row each with the date, the
 * time to the second, the sys/dia pair and the heart rate. getView inflates the caller's layout
 * only when no row is recycled and keeps the child views in a ViewHolder in the view tag. Value
 * formatting is left to ValueFormatter.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.MeasureReportBean;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;

import java.util.List;

public class MeasureReportAdapter extends BaseAdapter{
	private List<MeasureReportBean> reports;
	private int layoutRes;

	private Context context;
	
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the most recently bound row; each getView call overwrites it before use,
	 * so it carries nothing between calls.
	 */
	private ViewHolder holder;
	
	/**
	 * Leaves every field null, so only an instance made with the three-argument constructor can
	 * produce rows.
	 */
	public MeasureReportAdapter(){
		
	}
	
	public MeasureReportAdapter(Context context, List<MeasureReportBean> reports, int layoutRes){
		super();
		this.context=context;
		this.reports=reports;
		this.layoutRes =layoutRes;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list size, 0 when the list is empty.
		return (reports.isEmpty() || reports.size() == 0) ? 0 : reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.measureText = (TextView) convertView.findViewById(R.id.tv_measure);
			holder.hrText = (TextView)convertView.findViewById(R.id.tv_measure_hr);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(reports.size()>0){
			MeasureReportBean bean = reports.get(position);
			long reportDate = bean.getSts();
			String timeStr =DateUtil.formatDateTime(reportDate,"HH:mm:ss");
			String dataStr =DateUtil.formatDateTime(reportDate,"yyyy/MM/dd");
			holder.dateText.setText(dataStr);
			holder.timeText.setText(timeStr);
			// Pressure is shown as sys and dia joined by a slash, each passed through
			// ValueFormatter.formatValue; heart rate goes through formatValueBelow250.
			String measureStr = ValueFormatter.formatValue(bean.getSys())+"/"
					+ ValueFormatter.formatValue(bean.getDia());
			String hrStr = ""+ ValueFormatter.formatValueBelow250(bean.getHr());
			holder.measureText.setText(measureStr);
			holder.hrText.setText(hrStr);
		}
		return convertView;
	}

	private class ViewHolder{
		TextView dateText;
		TextView timeText;
		TextView measureText;
		TextView hrText;
	}
	
	
}
