/*
 * Binds ListViewHrDataBean records to heart-rate rows built from the same layout as the relax
 * list, recycling them through a ViewHolder kept in each row's tag. Each row shows a device icon,
 * the start stamp and the heart rate. HeartRateUtil decides both whether the number is shown and
 * which of two fixed colors the rate and the date take.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.arithmetic.HeartRateUtil;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class HeartRateListAdapter extends ArrayAdapter<ListViewHrDataBean> {

    private Context context;
    private ViewHolder holder;

    private class ViewHolder {
        public ImageView deviceIcon;
        public TextView measureDateTv;
        public TextView heartRateValueTv;
    }

    public HeartRateListAdapter(Context context, List<ListViewHrDataBean> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_heartrate_of_pulseulse, null);
            holder = new ViewHolder();
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.measureDateTv = (TextView) convertView.findViewById(R.id.tv_celiangshijian);
            holder.heartRateValueTv = (TextView) convertView.findViewById(R.id.tv_heart_rate_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ListViewHrDataBean item = getItem(position);
        if (item != null) {
            // Device type 1 picks the pad icon; every other value picks the watch icon.
            if (item.getDeviceType() == 1) {
                holder.deviceIcon.setImageResource(R.drawable.spo2_pad);
            } else {
                holder.deviceIcon.setImageResource(R.drawable.spo2_watch);
            }
            String formatDateStr = DateUtil.formatDateTime(item.getSts(), "yyyy-MM-dd HH:mm");
            // The year is taken again on every bind, so rows bound after a change of year compare
            // against the new year.
            String year = DateUtil.formatDateTime(System.currentTimeMillis(), "yyyy");
            // Omit the year for measurements from the current year
            if (formatDateStr.contains(year)) {
                formatDateStr = DateUtil.formatDateTime(item.getSts(), "MM-dd HH:mm");
            }
            holder.measureDateTv.setText(formatDateStr);
            int heartRateValue = item.getHr();
            // A level of 0 from HeartRateUtil shows the placeholder -- in place of the number, but
            // the color choice below still uses the raw value.
            if (HeartRateUtil.getHeartRateLevel(heartRateValue) == 0) {
                holder.heartRateValueTv.setText("--");
            } else {
                holder.heartRateValueTv.setText("" + heartRateValue);
            }
            if (HeartRateUtil.isAbnormalHeartRate(heartRateValue)) {
                // Both branches set the color on every bind, so a recycled row never keeps the
                // previous item's color.
                holder.heartRateValueTv.setTextColor(0xffff833c);
                holder.measureDateTv.setTextColor(0xffff833c);
            } else {
                holder.heartRateValueTv.setTextColor(0xb2000000);
                holder.measureDateTv.setTextColor(0xb2000000);
            }
        }
        return convertView;
    }
}
