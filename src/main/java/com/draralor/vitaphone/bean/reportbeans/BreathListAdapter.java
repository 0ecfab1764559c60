/*
 * Binds a list of RelaxBean records to ListView rows, inflating a row only when no recycled one is
 * offered and keeping a ViewHolder in each row's tag. Each row shows a device icon picked by the
 * record's device code, the start stamp as a date and time, and the relax value as plain text.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.RelaxBean;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class BreathListAdapter extends ArrayAdapter<RelaxBean> {

    private Context context;
    /**
     * Reassigned at the start of every getView call, either to a fresh holder or to the recycled
     * row's tag, so it always refers to the row being bound.
     */
    private ViewHolder holder;

    private class ViewHolder {
        public ImageView deviceIcon;
        public TextView measureDateTv;
        public TextView heartRateValueTv;
    }

    public BreathListAdapter(Context context, List<RelaxBean> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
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
        final RelaxBean item = getItem(position);
        if (item != null) {
            // Device code 1 picks the pad icon; every other code picks the watch icon.
            if (item.getDevice() == 1) {
                holder.deviceIcon.setImageResource(R.drawable.spo2_pad);
            } else {
                holder.deviceIcon.setImageResource(R.drawable.spo2_watch);
            }
            String formatDateStr = DateUtil.formatDateTime(item.getSts(), "yyyy-MM-dd HH:mm");
            String year = DateUtil.formatDateTime(System.currentTimeMillis(), "yyyy");
            // Omit the year for measurements from the current year
            if (formatDateStr.contains(year)) {
                formatDateStr = DateUtil.formatDateTime(item.getSts(), "MM-dd HH:mm");
            }
            holder.measureDateTv.setText(formatDateStr);
            int heartRateValue = item.getRelax();
            // Concatenating with an empty string turns the int into text, so setText gets a
            // CharSequence and does not treat the number as a resource id.
            holder.heartRateValueTv.setText("" + heartRateValue);
        }
        return convertView;
    }
}
