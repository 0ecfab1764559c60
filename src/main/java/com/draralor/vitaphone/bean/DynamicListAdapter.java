/*
 * Shows each DynamicReportBean as one list row with its start and end time range and a status
 * label. getView reuses recycled rows through a ViewHolder kept in the view's tag, then fills the
 * row from the item at that position.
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

public class DynamicListAdapter extends ArrayAdapter<DynamicReportBean> {

    private ViewHolder holder;
    private Context context;

    public DynamicListAdapter(Context context, List<DynamicReportBean> objects) {
        // Passes resource id 0 because getView inflates its own layout instead of relying on
        // ArrayAdapter's default view.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicReportBean info;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_dynamic, null);
            holder = new ViewHolder();
            holder.measureDateTv = (TextView) convertView.findViewById(R.id.tv_celiangshijian);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.i("NibpListAdapter", "position = " + position);
        info = getItem(position);
        // Both ends are formatted as month/day hour:minute and joined with " - ".
        String mStart = DateUtil.formatDateTime(info.getSts(),"MM/dd HH:mm");
        String mEnd = DateUtil.formatDateTime(info.getEts(),"MM/dd HH:mm");
        holder.measureDateTv.setText(mStart+" - "+mEnd);
        // The checks run in order: status 0 shows the measurement as not finished whatever born
        // holds; otherwise born 0 means no report yet, and any other born value means the report
        // exists.
        if (info.getStatus() == 0) {
            holder.tvState.setText(R.string.measure_not_over);
        } else if (info.getBorn() == 0) {
            holder.tvState.setText(R.string.report_not_create);
        } else {
            holder.tvState.setText(R.string.report_is_create);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView deviceIconIv;
        TextView measureDateTv;
        TextView tvState;
    }

}
