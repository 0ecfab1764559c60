/*
 * Shows a list of ContinueItemBean measurements in rows inflated from the caller's layout. That
 * layout must contain tv_time, tv_nibp, tv_spo2 and tv_rate. dataType is fixed at construction and
 * decides whether the last column shows the heart rate or the pulse rate.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.ContinueItemBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 连续测量数据列表：每行一次测量，显示时间、血压（高压/低压）、血氧和心率或脉率。
 */
public class ContinueItemAdapter extends BaseAdapter {

    /** Data type whose rate column is the heart rate; every other type shows the pulse rate. */
    private static final int TYPE_HR = 412;

    private List<ContinueItemBean> items;
    private LayoutInflater inflater;
    /**
     * Any layout works as long as it has the four text views. A missing id makes setText fail on a
     * null reference.
     */
    private int itemLayoutId;
    /**
     * Compared with TYPE_HR once per row. It cannot change after construction.
     */
    private int dataType;
    /**
     * Shows month, day and time only, in the default time zone. The year is not shown.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ContinueItemAdapter(Context context, List<ContinueItemBean> items, int itemLayoutId, int dataType) {
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.dataType = dataType;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list (the "LIST" extra was missing) shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. The four views are looked up once per inflated row and kept in its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nibpText = (TextView) convertView.findViewById(R.id.tv_nibp);
            holder.spo2Text = (TextView) convertView.findViewById(R.id.tv_spo2);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContinueItemBean item = items.get(position);
        // getSts is read as milliseconds since the epoch.
        holder.timeText.setText(timeFormat.format(new Date(item.getSts())));
        // Systolic over diastolic: 120 and 80 give "120/80".
        holder.nibpText.setText(item.getSys() + "/" + item.getDia());
        // Converting to text first keeps setText from treating a number as a resource id.
        holder.spo2Text.setText(String.valueOf(item.getSpo2()));
        holder.rateText.setText(String.valueOf(dataType == TYPE_HR ? item.getHr() : item.getPr()));
        return convertView;
    }

    class ViewHolder {
        TextView timeText;
        TextView nibpText;
        TextView spo2Text;
        TextView rateText;
    }
}
