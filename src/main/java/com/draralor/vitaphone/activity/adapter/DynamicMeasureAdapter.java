/*
 * Lists dynamic measurement sessions from DynamicMeasureTable records, showing each session's
 * start and end date and time, its state, a sync marker and its length in hours and minutes.
 * getView reuses rows through a ViewHolder tag, then fills the end fields in one of two ways
 * depending on whether the session has stopped. A stopped session shows its recorded stop time,
 * while a running one shows an end derived from its start and measures its length up to the
 * current clock. The length is computed only after both instants are cut down to whole minutes.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DynamicMeasureAdapter extends BaseAdapter {
	private List<DynamicMeasureTable> tables;
	private int layoutRes;

	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Leaves every field null; getCount and getView read tables, context and inflater, so only an
	 * instance made with the three-argument constructor can build rows.
	 */
	public DynamicMeasureAdapter(){
		
	}
	
	public DynamicMeasureAdapter(Context context, List<DynamicMeasureTable> tables, int layoutRes){
		super();
		this.context=context;
		this.tables=tables;
		this.layoutRes =layoutRes;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns the list size, 0 when the list is empty; both tests check the same empty case.
		return (tables.isEmpty() || tables.size() == 0) ? 0 : tables.size();
	}

	@Override
	public Object getItem(int position) {
		return tables.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.overText = (TextView) convertView.findViewById(R.id.tv_measure_over);
			holder.overLayout =  convertView.findViewById(R.id.ll_measure_over);
			holder.beginTimeText = (TextView) convertView.findViewById(R.id.tv_begin_time);
			holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);
			holder.beginHourText = (TextView) convertView.findViewById(R.id.tv_begin_hour);
			holder.endHourText = (TextView) convertView.findViewById(R.id.tv_end_hour);
			holder.measureHourText = (TextView) convertView.findViewById(R.id.tv_measure_hour);
			holder.measureMinuteText = (TextView) convertView.findViewById(R.id.tv_measure_minite);
			holder.syncText = (TextView) convertView.findViewById(R.id.tv_is_sync);
			holder.actMeasureLayout = convertView.findViewById(R.id.ll_act_measure);
			holder.singleMeasureLayout = convertView.findViewById(R.id.ll_single_measure);
			holder.sysText = (TextView) convertView.findViewById(R.id.tv_sys);
			holder.diaText = (TextView) convertView.findViewById(R.id.tv_dia);
			holder.hrText = (TextView)convertView.findViewById(R.id.tv_hr);
			
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		if(tables.size()>0){
			
			DynamicMeasureTable table = tables.get(position);
			
			DateFormat formateDate = new SimpleDateFormat("yyyy/MM/dd");
			DateFormat formateTime = new SimpleDateFormat("HH:mm");
			long beginTime = table.getStartTime();
			String formateBeginTime = DateUtil.formatDateTime(beginTime,"yyyy/MM/dd");
			String beginHour = DateUtil.formatDateTime(beginTime,"HH:mm");
			long endTime = table.getStopTime();	
			String formateEndTime = null;
			String endHour = null;
			// A recycled row may have been recoloured before, so the end fields are made visible
			// here and both branches below set the colours and the sync marker again.
			holder.endTimeText.setVisibility(View.VISIBLE);
			holder.endHourText.setVisibility(View.VISIBLE);
			// A stopped session gets the end-state label, a grey end time and the sync marker only
			// when isAlwaysParse is false. A running session gets the empty-text colour for its
			// end fields and never shows the sync marker.
			if(table.isMeasureStop()){
				holder.overText.setText(context.getResources().getString(R.string.measure_end));
				holder.overLayout.setBackgroundResource(R.drawable.bg_dark_green_line_just_left);
				holder.endTimeText.setTextColor(context.getResources().getColor(R.color.new_text_color_gray));
				holder.endHourText.setTextColor(context.getResources().getColor(R.color.new_text_color_gray));
				formateEndTime = formateDate.format(endTime);
				endHour = formateTime.format(endTime);
				if(table.isAlwaysParse()){
					holder.syncText.setVisibility(View.GONE);
				}else{
					holder.syncText.setVisibility(View.VISIBLE);
				}
			}else{
				holder.overText.setText(context.getResources().getString(R.string.dynamicing_));
				holder.overLayout.setBackgroundResource(R.drawable.bg_green_line_just_left);
				holder.endTimeText.setTextColor(context.getResources().getColor(R.color.empty_text_color));
				holder.endHourText.setTextColor(context.getResources().getColor(R.color.empty_text_color));
				// an ongoing measurement is shown as ending one day after its start
				formateEndTime = formateDate.format(beginTime + 1000 * 60 *60 *24);
				endHour = formateTime.format(beginTime + 1000 *60 *60 *24);
				// For the length only, a running session ends at the current time, so the hours
				// and minutes keep growing while the displayed end stays fixed.
				endTime = System.currentTimeMillis();
				holder.syncText.setVisibility(View.GONE);
			}
			// Both instants are formatted to minute precision and parsed back, which drops seconds
			// and milliseconds before the subtraction. For example, a start of 08:15:40 and an end
			// of 10:02:10 become 08:15 and 10:02, a difference of 107 minutes.
			String formateBeginTime1 = DateUtil.formatDateTime(beginTime,"yyyy:MM:dd:HH:mm");
			String formateEndTime1 = DateUtil.formatDateTime(endTime,"yyyy:MM:dd:HH:mm");
			long millisecond = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
			try {
				Date begin = sdf.parse(formateBeginTime1);
				Date end = sdf.parse(formateEndTime1);
				millisecond = end.getTime()-begin.getTime();
			} catch (ParseException e) 
			{
				// If either string fails to parse, millisecond stays 0 and the row shows 0 hours
				// and 0 minutes.
				e.printStackTrace();
			}
			
			// Whole hours are taken first and the minutes are what remains, so 107 minutes gives 1
			// hour and 47 minutes.
			long measureHour= millisecond/(1000*60*60);
			long measureMinute = (millisecond-measureHour*1000*60*60)/(1000*60);
			// Every row uses the session layout, and the single-measurement layout is always
			// hidden here.
			holder.actMeasureLayout.setVisibility(View.VISIBLE);
			holder.singleMeasureLayout.setVisibility(View.GONE);
			holder.beginTimeText.setText(formateBeginTime);
			holder.beginHourText.setText(beginHour);
			holder.endTimeText.setText(formateEndTime);
			holder.endHourText.setText(endHour);
			holder.measureHourText.setText(String.valueOf(measureHour));
			holder.measureMinuteText.setText(String.valueOf(measureMinute));

		}

		return convertView;
	}

	/**
	 * Caches one row's child views so the lookups run once per inflated row.
	 */
	private class ViewHolder{
		TextView overText;//确定是否完成动态测量
		TextView beginTimeText;
		TextView endTimeText;
		TextView beginHourText;
		TextView endHourText;
		TextView measureHourText;
		TextView measureMinuteText;
		TextView syncText;
		View overLayout;
		View actMeasureLayout;
		View singleMeasureLayout;
		TextView sysText;
		TextView diaText;
		TextView hrText;
	}
	
	
}
