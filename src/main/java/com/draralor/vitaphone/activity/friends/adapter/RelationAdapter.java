/*
 * Shows relation choices as rows with a background taken from each bean and a highlight for the
 * selected position. The selected row is enabled and shows white text. Every other row is disabled
 * and uses text_color_3. setSelectedPosition only stores the index; nothing redraws until the list
 * is told its data changed.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.AddRelationBean;

import java.util.List;

public class RelationAdapter extends BaseAdapter {

    private List<AddRelationBean> relations;
    private LayoutInflater inflater;
    private ViewHolder holder;

    private Context context;
    /**
     * Used when a bean's colour value is negative.
     */
    private int defaultBackground = R.drawable.selector_circle_bg_empty;
    /**
     * Starts at 0, so the first row shows as selected until the setter is called.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public RelationAdapter(Context context, List<AddRelationBean> relations) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.relations = relations;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return relations == null ? 0 : relations.size();
    }

    @Override
    public Object getItem(int i) {
        return relations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * View.setBackground(Drawable) requires API 16, which is JELLY_BEAN.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_relations, null);
            holder = new ViewHolder();
            holder.relationText = (TextView) convertView.findViewById(R.id.tv_user_relation);
            holder.relationLayout = convertView.findViewById(R.id.fl_relation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String relation = relations.get(position).getRelation();
        holder.relationText.setText(relation);

        // The bean's colour value is used as a drawable resource id. A negative value, such as -1,
        // falls back to selector_circle_bg_empty.
        if (relations.get(position).getColor() >= 0) {
            holder.relationLayout.setBackground(context.getResources().getDrawable(relations.get(position).getColor()));
        } else {
            holder.relationLayout.setBackground(context.getResources().getDrawable(defaultBackground));
        }

        // Every bind sets both the enabled state and the text colour, so a recycled row does not
        // keep its old highlight.
        if (selectedPosition == position) {
            holder.relationLayout.setEnabled(true);
            holder.relationText.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            holder.relationLayout.setEnabled(false);
            holder.relationText.setTextColor(context.getResources().getColor(R.color.text_color_3));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView relationText;
        View relationLayout;
    }
}
