/*
 * Shows one row per CaseBookCollection: a date label above a GridView of that group's case books.
 * getView reuses rows through a ViewHolder kept in the view's tag. Every bind sets a new
 * CaseBookAdapter on the row's grid, so a recycled row always shows the group now at its position.
 * The Context is kept only to build those inner adapters.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.sync.CaseBookAdapter;
import com.draralor.vitaphone.activity.archives.sync.CaseBookCollection;

import java.util.LinkedList;

/**
 * 病历本列表：每一行是一个日期分组，显示日期标签和该组病历图片的网格（CaseBookAdapter）。
 */
public class GroupAdapter extends BaseAdapter {

    /**
     * Needed at bind time, because each getView call creates a CaseBookAdapter with it.
     */
    private Context context;
    private LinkedList<CaseBookCollection> groups;
    private LayoutInflater inflater;

    /**
     * The list is shared with the caller, so changes to it show after notifyDataSetChanged.
     */
    public GroupAdapter(Context context, LinkedList<CaseBookCollection> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for one.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when groups are added or removed in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_case_group, parent, false);
            holder = new ViewHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.tv_group_label);
            holder.caseGrid = (GridView) convertView.findViewById(R.id.gv_group_cases);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CaseBookCollection group = groups.get(position);
        holder.labelText.setText(group.getLabel());
        // The grid's adapter is replaced on every bind rather than updated, so a recycled row
        // never keeps the previous group's cases.
        holder.caseGrid.setAdapter(new CaseBookAdapter(context, group.getCaseBooks()));
        return convertView;
    }

    class ViewHolder {
        TextView labelText;
        GridView caseGrid;
    }
}
