/*
 * Binds a list of ContinueReportBean to list rows. Each row shows the report's start and end time,
 * formatted with the pattern MM/dd HH:mm and joined with a dash.
 */
package com.draralor.vitaphone.bean;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class ContinueListAdapter extends ArrayAdapter<ContinueReportBean> {

	private ViewHolder holder;

	private Context context;

	public ContinueListAdapter(Context context, List<ContinueReportBean> objects) {
		// The resource id 0 is never used to build rows, because getView inflates
		// list_item_dynamic itself.
		super(context, 0, objects);
		this.context = context;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row gets a ViewHolder stored as its view tag, and recycled rows reuse that holder,
		// which avoids repeated findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_dynamic, null);
			holder = new ViewHolder();
			holder.measureDateTv = (TextView) convertView.findViewById(R.id.tv_celiangshijian);
			holder.tvState =  (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		Log.i("NibpListAdapter", "position = "+ position);
		ContinueReportBean data = getItem(position);

		String starTime = DateUtil.formatDateTime(data.getSts(),"MM/dd HH:mm");
		String endTime = DateUtil.formatDateTime(data.getEts(),"MM/dd HH:mm");
		holder.measureDateTv.setText(starTime+" - "+ endTime);
		// Hidden on every bind, so a recycled row never shows the state label.
		holder.tvState.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder {

		public TextView measureDateTv;

		public TextView tvState;
		public ImageView deviceIconIv;
	}

}
