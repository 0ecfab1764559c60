/*
 * Binds a list of continuous measurements to rows that the items themselves own. Each
 * ContinuousReportList carries its own SlideLayout, which getView fills once and returns as the
 * row, ignoring the recycled view. On every bind the row gets the shared slide listener, the
 * formatted time and values, and a fresh delete click handler. That handler reports the item's
 * DynamicDetailDateTable to the ItemDeleteListener.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.ContinuousReportList;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.views.SlideLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 动态测量的数据列表：每行是一条测量（时间、高压、低压、心率），行可向左滑出删除按钮。
 * 每行的视图就是该项自己的 SlideLayout，ListViewCompatContinuous 把触摸交给它。
 */
public class ReportListAdapter extends BaseAdapter {

    private List<ContinuousReportList> items;
    private LayoutInflater inflater;
    private int itemLayoutId;
    private ItemDeleteListener deleteListener;
    private SlideLayout.OnSlideListener slideListener;
    /**
     * Formats each row's time as month-day and hour:minute in the device's default time zone, so
     * the year and seconds are not shown.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ReportListAdapter(Context context, List<ContinuousReportList> items, int itemLayoutId,
            ItemDeleteListener deleteListener, SlideLayout.OnSlideListener slideListener) {
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.deleteListener = deleteListener;
        this.slideListener = slideListener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the ContinuousReportList itself: ListViewCompatContinuous casts it to find the row's
     * SlideLayout.
     */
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
        final ContinuousReportList item = items.get(position);
        // convertView is never used: a recycled view could belong to another item, and each item
        // must show its own SlideLayout.
        SlideLayout slideView = item.getSlideView();
        ViewHolder holder = (ViewHolder) slideView.getTag();
        if (holder == null) {
            // Each item keeps its own row, so the content is inflated once per item.
            View content = inflater.inflate(itemLayoutId, null);
            slideView.setContentView(content);
            holder = new ViewHolder();
            holder.timeText = (TextView) content.findViewById(R.id.tv_time);
            holder.sysText = (TextView) content.findViewById(R.id.tv_sys);
            holder.diaText = (TextView) content.findViewById(R.id.tv_dia);
            holder.hrText = (TextView) content.findViewById(R.id.tv_rate);
            // Looked up on the SlideLayout, not on the inflated content, because the delete button
            // belongs to the slide row itself.
            holder.deleteView = slideView.findViewById(R.id.tv_slide_delete);
            slideView.setTag(holder);
        }
        slideView.setOnSlideListener(slideListener);
        final DynamicDetailDateTable table = item.getContinuousMeasureTable();
        // getSts is taken as epoch milliseconds, since that is what the Date constructor expects.
        holder.timeText.setText(timeFormat.format(new Date(table.getSts())));
        holder.sysText.setText(String.valueOf(table.getSys()));
        holder.diaText.setText(String.valueOf(table.getDia()));
        holder.hrText.setText(String.valueOf(table.getHr()));
        // A new listener on each bind captures the current table, so a tap deletes the measurement
        // the row shows now. With no ItemDeleteListener, the tap does nothing.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemDeleted(table);
                }
            }
        });
        return slideView;
    }

    class ViewHolder {
        TextView timeText;
        TextView sysText;
        TextView diaText;
        TextView hrText;
        View deleteView;
    }

    /**
     * Receives the measurement table behind the tapped row, not its position, so the receiver must
     * find the row by the table itself.
     */
    public interface ItemDeleteListener {
        void onItemDeleted(DynamicDetailDateTable item);
    }
}
