/*
 * Renders each blood-oxygen entry as one list row showing a device icon, a measurement time and
 * the saturation value. Row views are recycled through a holder stored in each view's tag. The
 * current year is computed once when the adapter is built and is used to shorten the time of
 * readings from that year.
 */
package com.draralor.vitaphone.bean.reportbeans;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;

import java.util.List;

public class Spo2ListAdapter extends ArrayAdapter<ListViewSpo2DataBean> {

    private Context context;
    private ViewHolder holder;
    /**
     * This value is set once at construction and reused for every row instead of being recomputed
     * per row.
     */
    private String year;

    public Spo2ListAdapter(Context context, List<ListViewSpo2DataBean> list) {
        // A resource id of 0 is enough because getView inflates list_item_spo2 itself.
        super(context, 0, list);
        this.context = context;
        year = DateUtil.formatDateTime(System.currentTimeMillis(), "yyyy");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A newly inflated row stores its holder with setTag, and a recycled row gets it back with
        // getTag, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_spo2, null);
            holder = new ViewHolder();
            holder.ivDevice = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.tvMeasureTime = (TextView) convertView.findViewById(R.id.tv_celiangshijian);
            holder.tvSaturation = (TextView) convertView.findViewById(R.id.tv_saturation);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ListViewSpo2DataBean bean = getItem(position);
        // A deviceType of 1 selects the pad icon. Any other value selects the watch icon.
        if (bean.getDeviceType() == 1) {
            holder.ivDevice.setImageResource(R.drawable.spo2_pad);
        } else {
            holder.ivDevice.setImageResource(R.drawable.spo2_watch);
        }
        String strMeasureTime = DateUtil.formatDateTime(bean.getCeliangshijian(), "yyyy-MM-dd HH:mm");
        // Drop the year for measurements from the current year
        if (strMeasureTime.contains(year)) {
            strMeasureTime = DateUtil.formatDateTime(bean.getCeliangshijian(), "MM-dd HH:mm");
        }
        holder.tvMeasureTime.setText(strMeasureTime);

        int saturation = bean.getSaturation();
        // Concatenating with "" turns the int into its decimal text, for example 97 into "97".
        // Calling setText with a plain int would instead treat it as a string resource id.
        holder.tvSaturation.setText("" + saturation);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivDevice;
        TextView tvMeasureTime;
        TextView tvSaturation;
    }
}
