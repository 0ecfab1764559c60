/*
 * Renders each blood-pressure entry as one list row showing a device icon, a measurement time and
 * a "sys/dia" reading. Row views are recycled through a holder stored in each view's tag. When
 * BloodPressureUtil judges a reading abnormal, both the value and the time are drawn in a
 * highlight colour.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.arithmetic.BloodPressureUtil;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.ValueFormatter;

import java.util.List;

public class NibpListAdapter extends ArrayAdapter<ListViewNibpDataBean>{

	private Context context;
	/**
	 * The holder field is reassigned on every getView call, so it only ever refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	public NibpListAdapter(Context context, List<ListViewNibpDataBean> list) {
		// Passing 0 as the resource id works here because getView inflates its own layout and
		// never uses the ArrayAdapter default view.
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A newly inflated row stores its holder with setTag, and a recycled row gets it back with
		// getTag, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_nibp, null);
			holder = new ViewHolder();
			holder.deviceIconIv = (ImageView) convertView.findViewById(R.id.iv_device_icon);
			holder.measureDateTv = (TextView) convertView.findViewById(R.id.tv_celiangshijian);
			holder.nibpValue = (TextView) convertView.findViewById(R.id.tv_nibp_value);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListViewNibpDataBean bean = getItem(position);
		// A deviceType of 1 selects the pad icon. Any other value, including 0, selects the watch
		// icon.
		if (bean.getDeviceType() == 1) {
			holder.deviceIconIv.setImageResource(R.drawable.spo2_pad);
		} else {
			holder.deviceIconIv.setImageResource(R.drawable.spo2_watch);
		}
		String sts = DateUtil.formatDateTime(bean.getSts(), "yyyy-MM-dd HH:mm");
		// The current year is formatted again for every row that is bound.
		String sdt = DateUtil.formatDateTime(System.currentTimeMillis(),"yyyy");
		// Drop the year for measurements from the current year
		if(sts.contains(sdt)){
			sts = DateUtil.formatDateTime(bean.getSts(), "MM-dd HH:mm");
		}
		holder.measureDateTv.setText(sts);
		int sys = bean.getSys();
		String strSys = ValueFormatter.formatSmallValue(sys);

		int dia = bean.getDia();
		String strDia = ValueFormatter.formatByte(dia);


		holder.nibpValue.setText(strSys+"/"+strDia);
		// Both branches set the colours because a recycled row otherwise keeps the colours of the
		// last item bound to it. The highlight is an opaque colour, and the normal colour is black
		// with alpha 0xB2.
		if(BloodPressureUtil.isAbnormalBloodPressure(sys,dia)){
			holder.nibpValue.setTextColor(0xFFFF833C);
			holder.measureDateTv.setTextColor(0xFFFF833C);
		}else {
			holder.nibpValue.setTextColor(0xB2000000);
			holder.measureDateTv.setTextColor(0xB2000000);
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView deviceIconIv;
		TextView measureDateTv;
		TextView nibpValue;


	}
}
