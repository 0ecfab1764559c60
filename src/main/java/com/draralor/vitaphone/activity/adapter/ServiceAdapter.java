/*
 * Adapts a list of ServiceBean records to rows from a caller-supplied layout that show a date, a
 * time and a residue text. getView reuses rows through a ViewHolder kept in the view tag and sets
 * the three texts on each call.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.ServiceBean;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	private static final String TAG = ServiceAdapter.class.getSimpleName();

	private List<ServiceBean> services;

	private Context context;

	private int layoutRes;

	private LayoutInflater inflater;

	public ServiceAdapter(Context context, List<ServiceBean> services,
			int layoutRes) {
		super();
		this.context = context;
		this.services = services;
		this.layoutRes = layoutRes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows; getItem has no null guard, so it relies on this
		// count.
		return (services == null || services.size() == 0) ? 0 : services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// The three text views are looked up once per inflated row and reached through the tag
		// afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.residueText = (TextView) convertView.findViewById(R.id.tv_residue_service);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String date ="2015.03.13";
		holder.dateText.setText(date);
		String time = "03.16";
		holder.timeText.setText(time);
		String residue ="+9";
		holder.residueText.setText(residue);
		return convertView;
	}

	/**
	 * Caches the date, time and residue text views of one row.
	 */
	private class ViewHolder {
		TextView dateText;
		TextView timeText;
		TextView residueText;

	}
}
