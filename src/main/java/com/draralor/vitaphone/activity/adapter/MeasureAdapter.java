/*
 * Adapts a list of temperature records for a list view, one row per record with a source-device
 * icon, the temperature and the formatted stop time. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag and fills it from items at that position. getItem returns null
 * and getItemId returns 0, so row data is reached only through the list passed to the constructor.
 */
package com.draralor.vitaphone.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.arithmetic.TemperatureUtil;
import com.draralor.vitaphone.bean.TempDataBean;
import com.draralor.vitaphone.chat.TimeUtils;

import java.util.List;

public class MeasureAdapter extends BaseAdapter {

    /**
     * Kept as passed in; getView only uses the inflater built from it.
     */
    private Context context;
    private List<TempDataBean> items;
    private LayoutInflater inflater;
    private int itemLayoutId;

    public MeasureAdapter(Context context, List<TempDataBean> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row finds its three child views once and stores them as its tag; a recycled row
        // reads them back, so findViewById runs only when a row is created.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_measure_source);
            holder.tempText = (TextView) convertView.findViewById(R.id.tv_temp);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_measure_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Device type 2 gets the watch icon; every other value, including 0, gets the pad icon.
        if (items.get(position).getDeviceType() == 2) {
            holder.imageView.setBackgroundResource(R.drawable.ic_data_form_watch);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.ic_data_form_pad);
        }
        float temp = items.get(position).getTemp();
        // Stored values are tenths of a degree: 365 becomes 36.5.
        temp = temp / 10.0f;

        // Readings the utility flags as abnormal show "--" instead of a number.
        if (TemperatureUtil.isAbnormalTemperature(temp)) {
            holder.tempText.setText("--");

        } else {
            // Uses the float's default string form, so 36.0 shows as "36.0".
            holder.tempText.setText(temp + "");
        }

        String dateText = TimeUtils.formatTime(items.get(position).getStopTime());
        holder.dateText.setText(dateText);
        return convertView;
    }

    class ViewHolder {

        ImageView imageView;
        TextView tempText;
        TextView dateText;
    }


}
