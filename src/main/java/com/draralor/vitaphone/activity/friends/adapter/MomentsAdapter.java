/*
 * Binds MomentsDataItem entries to moment rows showing an optional image, a user name, a title,
 * body text and a timestamp. Each field is written on every bind, including blank or cleared
 * values, so a recycled row never shows data from the item it held before. Row views are cached in
 * a ViewHolder stored as the row's tag.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.MomentsDataItem;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class MomentsAdapter extends ArrayAdapter<MomentsDataItem> {

    /**
     * Shared across rows, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;

    public MomentsAdapter(Context context, int resource, List<MomentsDataItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // New rows are inflated without a parent and their child views cached. Recycled rows reuse
        // the holder from their tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_moments, null);
            holder = new ViewHolder();
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_context_image);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MomentsDataItem item = getItem(position);

        int imageResid = item.getContextImageResid();
        // 0 means no image. A zero id or a null string clears the recycled row's previous value.
        if (imageResid != 0) {
            holder.contentImage.setImageResource(imageResid);
        } else {
            holder.contentImage.setImageDrawable(null);
        }

        String username = item.getUserName();
        if (username != null) {
            holder.username.setText(username);
        } else {
            holder.username.setText("");
        }

        String title = item.getTitleContext();
        if (title != null) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }

        String content = item.getContextText();
        if (content != null) {
            holder.content.setText(content);
        } else {
            holder.content.setText("");
        }

        // A time of 0 leaves the date blank. Any other value is formatted with the pattern MM-dd
        // HH:mm: two-digit month and day, then hour and minute on a 24-hour clock.
        if (item.getTime() != 0) {
            String date = DateUtil.formatDateTime(item.getTime(), "MM-dd HH:mm");
            holder.date.setText(date);
        } else {
            holder.date.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView contentImage;
        TextView username;
        TextView title;
        TextView content;
        TextView date;
    }
}
