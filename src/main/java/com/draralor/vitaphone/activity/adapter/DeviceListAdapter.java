/*
 * Feeds a ListView one row per DeviceInfo from the caller's list, binding each device's name and
 * MAC into two TextViews. Rows are recycled. getView inflates the row layout only when the
 * ListView passes in no old view, and keeps the found TextViews in a ViewHolder stored as the
 * view's tag. Later calls read the holder back and just rebind the text.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.DeviceInfo;

import java.util.List;

/**
 * 蓝牙扫描到的设备列表，每行显示设备名和 MAC 地址。
 */
public class DeviceListAdapter extends BaseAdapter {

    /**
     * A null list counts as zero rows, so getView is never asked for a row.
     */
    private List<DeviceInfo> devices;
    private LayoutInflater inflater;
    /**
     * The layout must contain tv_device_name and tv_device_mac, since getView looks up both of
     * them in it.
     */
    private int itemLayoutId;

    /**
     * The list is shared with the caller, so changes to it show after notifyDataSetChanged.
     */
    public DeviceListAdapter(Context context, List<DeviceInfo> devices, int itemLayoutId) {
        this.devices = devices;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // while the ListView still does the adding.
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.macText = (TextView) convertView.findViewById(R.id.tv_device_mac);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceInfo device = devices.get(position);
        holder.nameText.setText(device.getDeviceName());
        holder.macText.setText(device.getDeviceMAC());
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView macText;
    }
}
