/*
 * Shows ListViewHrvDataBean records as list rows inflated from list_item_hrv. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag. It picks an icon from deviceType and
 * formats sts as the measurement time, dropping the year for records from the current year. Each
 * of the four scores is shown as a number, or as "--" when it is negative. The current year is
 * read once, when the adapter is built.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class HrvListAdapter extends ArrayAdapter<ListViewHrvDataBean> {

	/**
	 * 当前年份
	 */
	private String year;
    private Context context;

	/**
	 * The year string is set only here, so every later getView call compares against the year that
	 * was current at construction.
	 */
	public HrvListAdapter(Context context, int textResourceId, List<ListViewHrvDataBean> dataList) {
		super(context, textResourceId,dataList);
        this.context = context;
		year = DateUtil.formatDateTime(System.currentTimeMillis(),"yyyy");
	}




	/**
	 * Builds or recycles the row for position. The shared holder field is reassigned on each call,
	 * so within a call it always refers to the holder of the row being filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		// A new row looks up its child views once. Storing the holder with setTag lets later calls
		// that get this row back as convertView skip findViewById.
		if (convertView == null) {
	        view = View.inflate(getContext(), R.layout.list_item_hrv, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.iv_device);
			holder.pilaoduTv = (TextView) view.findViewById(R.id.tv_pilaodu);
			holder.jingshenyalTv = (TextView) view.findViewById(R.id.tv_jingshenyali);
			holder.yalizhishuTv = (TextView) view.findViewById(R.id.tv_yalizhishu);
			holder.kangyanengliTv = (TextView) view.findViewById(R.id.tv_kangyanengli);
			holder.celiangshijianTv = (TextView) view.findViewById(R.id.tv_celiangshijian);
			view.setTag(holder);

		}
		else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		ListViewHrvDataBean dataBean = getItem(position);
		// deviceType 1 shows spo2_pad. Any other value, including the -1 set by the bean's no-arg
		// constructor, shows spo2_watch.
		if (dataBean.getDeviceType() == 1) {
			holder.ivIcon.setImageResource(R.drawable.spo2_pad);
		}
		else {
			holder.ivIcon.setImageResource(R.drawable.spo2_watch);
		}

		//设置测量时间，当年的记录不显示年份
		String celiangshijian =DateUtil.formatDateTime(dataBean.getSts(), "yyyy-MM-dd HH:mm");
		// The full pattern is formatted first only to test for the current year. On a match the
		// time is reformatted as month-day hour:minute, so current-year rows omit the year.
		if(celiangshijian.contains(year))
		{
			celiangshijian =DateUtil.formatDateTime(dataBean.getSts(), "MM-dd HH:mm");
		}
		holder.celiangshijianTv.setText(celiangshijian);

		//设置疲劳度
		int pilaodu = dataBean.getRelax();
		// A negative score, such as the -1 from ListViewHrvDataBean's no-arg constructor, prints
		// "--". Zero or more prints the number, e.g. 42 shows "42".
		if (pilaodu < 0) {
			holder.pilaoduTv.setText("--");
		}
		else {
			holder.pilaoduTv.setText(pilaodu + "");
		}

		//设置精神压力
		int jingshenyali = dataBean.getJsyl();
		if (jingshenyali < 0) {
			holder.jingshenyalTv.setText("--");
		}
		else {
			holder.jingshenyalTv.setText(jingshenyali + "");
		}

		//设置压力指数
		int yalizhishu = dataBean.getYlzs();
		if (yalizhishu < 0) {
			holder.yalizhishuTv.setText("--");
		}
		else {
			holder.yalizhishuTv.setText(yalizhishu + "");
		}

		//设置抗压能力
		int kangyanengli = dataBean.getKynl();
		if (kangyanengli < 0) {
			holder.kangyanengliTv.setText("--");
		}
		else {
			holder.kangyanengliTv.setText(kangyanengli + "");
		}
		
	
		return view;
	}

	/**
	 * Caches the child views of one row so a recycled row can be refilled without searching its
	 * layout again.
	 */
	private class ViewHolder {
		ImageView ivIcon;
		TextView pilaoduTv;
		TextView jingshenyalTv;
		TextView yalizhishuTv;
		TextView kangyanengliTv;
		TextView celiangshijianTv;
	}
	
	private ViewHolder holder;
}
