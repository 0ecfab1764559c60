/*
 * Shows a string array of relation names as rows, filling the selected position's background with
 * add_friend_line_color and every other row's with white. getView inflates list_item_relations
 * itself and reuses rows through a ViewHolder tag. setSelectedPosition only stores the index, so
 * the list must be redrawn before the change appears.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;

public class RelationAdapter2 extends ArrayAdapter<String> {

    private ViewHolder holder;
    private Context context;
    /**
     * Starts at 0, so the first relation shows as selected until the setter is called.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The resource id passed to super is 0 because getView inflates its own layout.
     */
    public RelationAdapter2(Context context, String[] relations) {
        super(context, 0, relations);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_relations, null);
            holder = new ViewHolder();
            holder.relationText = (TextView) convertView.findViewById(R.id.tv_user_relation);
            holder.relationLayout = convertView.findViewById(R.id.fl_relation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String relation = getItem(position);
        holder.relationText.setText(relation);

        // A background is set on every bind, so a recycled row never keeps the previous row's
        // highlight.
        if (selectedPosition == position) {
            holder.relationLayout.setBackgroundColor(context.getResources().getColor(R.color.add_friend_line_color));
        } else {
            holder.relationLayout.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView relationText;
        View relationLayout;
    }
}
