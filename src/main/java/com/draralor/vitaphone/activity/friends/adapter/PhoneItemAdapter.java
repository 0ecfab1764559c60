/*
 * Binds PhoneItem entries to phone rows, reusing row views through a ViewHolder kept in the row's
 * tag. Only the item's name is written on each bind.
 */
package com.draralor.vitaphone.activity.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.PhoneItem;

import java.util.List;

public class PhoneItemAdapter extends ArrayAdapter<PhoneItem> {

    private ViewHolder holder;

    public PhoneItemAdapter(Context context, int resource, List<PhoneItem> objects) {
        super(context, resource, objects);
    }

    /**
     * The add-button view is looked up and cached, but this method writes only the display name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_phone, null);
            holder = new ViewHolder();
            holder.displayName = (TextView) convertView.findViewById(R.id.tv_phone_display_name);
            holder.addButton = (TextView) convertView.findViewById(R.id.tv_phone_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneItem item = getItem(position);

        holder.displayName.setText(item.getName());
        return convertView;
    }

    /**
     * The cached row views, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView displayName;
        TextView addButton;
    }
}
