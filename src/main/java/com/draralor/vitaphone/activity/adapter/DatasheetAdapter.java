/*
 * Feeds a list view with one row per DynamicDetailDateTable record, showing its date, time and
 * sys, dia, hr and ap values. getView inflates list_item_datasheet only when the list has no view
 * to recycle, keeps the row's child views in a ViewHolder stored as the view's tag, then fills
 * every field from the record at that position. Rows alternate background colour by position.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class DatasheetAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and read on each call, so getCount and getItem index straight into it; it
     * must be non-null, since getCount reads its size without a check.
     */
    private List<DynamicDetailDateTable> items;

    public DatasheetAdapter(Context context, List<DynamicDetailDateTable> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the row id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so the row is inflated and its child views
        // are looked up once; a recycled view brings its holder back through the tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_datasheet, null);
            viewHolder.dateText = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.sysText = (TextView) view.findViewById(R.id.tv_sys);
            viewHolder.diaText = (TextView) view.findViewById(R.id.tv_dia);
            viewHolder.hrText = (TextView) view.findViewById(R.id.tv_hr);
            viewHolder.dataLayout = (LinearLayout) view.findViewById(R.id.ll_data);
            viewHolder.averageText = (TextView) view.findViewById(R.id.tv_average);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DynamicDetailDateTable dynamicDetailDateTable = items.get(i);
        Long time = dynamicDetailDateTable.getSts();
        String dateFormat = DateUtil.formatDateTime(time,"yyyy/MM/dd");
        String timeFormat = DateUtil.formatDateTime(time,"HH:mm");
        viewHolder.dateText.setText(dateFormat);
        viewHolder.timeText.setText(timeFormat);
        // Zero or negative readings are shown as "--", so sys 0 gives "--" and sys 128 gives
        // "128". Every text is set on each call so a recycled row never keeps an earlier reading.
        String sys = dynamicDetailDateTable.getSys() <=0?"--":(dynamicDetailDateTable.getSys()+"");
        String dia = dynamicDetailDateTable.getDia() <=0?"--":(dynamicDetailDateTable.getDia()+"");
        String hr = dynamicDetailDateTable.getHr() <=0?"--":(dynamicDetailDateTable.getHr()+"");
        String ap = dynamicDetailDateTable.getAp() <=0?"--":(dynamicDetailDateTable.getAp()+"");
        viewHolder.sysText.setText(sys);
        viewHolder.diaText.setText(dia);
        viewHolder.hrText.setText(hr);
        viewHolder.averageText.setText(ap);

        // Odd positions are white and even ones grey, so position 0 is grey, 1 white and 2 grey;
        // both branches set a colour because a recycled row may come from the other parity.
        if(i%2 != 0){
            viewHolder.dataLayout.setBackgroundResource(R.color.white);
        }else {
            viewHolder.dataLayout.setBackgroundResource(R.color.backgroud_grey);
        }
        return view;
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder{
        TextView dateText;
        TextView timeText;
        TextView sysText;
        TextView diaText;
        TextView hrText;
        TextView averageText;
        LinearLayout dataLayout;


    }
}
