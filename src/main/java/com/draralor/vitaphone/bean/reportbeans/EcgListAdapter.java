/*
 * Binds ListViewEcgDataBean records to list rows, recycling them through a ViewHolder kept in each
 * row's tag. Each row shows a device icon, a normal or abnormal verdict, one rhythm finding and
 * the measurement time. All three text views take a single color chosen by the normal flag. The
 * current year is captured once in the constructor and used to shorten the dates that fall in that
 * year.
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

public class EcgListAdapter extends ArrayAdapter<ListViewEcgDataBean> {
    private Context mContext;
    private String year;
    private final static String Tag = EcgListAdapter.class.getSimpleName();
    private ViewHolder holder;

    public EcgListAdapter(Context context, List<ListViewEcgDataBean> objects) {
        super(context, 0, objects);
        mContext = context;
        // Computed once per adapter, so every row compares against the year at construction time,
        // not at binding time.
        year = DateUtil.formatDateTime(System.currentTimeMillis(), "yyyy");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_item_ecg, null);
            holder = new ViewHolder();
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.tvEcgResult = (TextView) convertView.findViewById(R.id.tv_ecg_result);
            holder.tvEcgHrResult = (TextView) convertView.findViewById(R.id.tv_ecg_hr_reuslt);
            holder.tvMeasureTime = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ListViewEcgDataBean item = getItem(position);
        if (item != null) {
            if (item.getDeviceType() == 1) {
                holder.deviceIcon.setImageResource(R.drawable.spo2_pad);
            } else {
                holder.deviceIcon.setImageResource(R.drawable.spo2_watch);
            }
            // isnormal 1 means normal; any other value, not just 0, is shown with the abnormal
            // color and text.
            if (item.getIsnormal() == 1) {
                holder.tvEcgResult.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                holder.tvEcgHrResult.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                holder.tvMeasureTime.setTextColor(mContext.getResources().getColor(R.color.text_color_3));
                holder.tvEcgResult.setText(mContext.getString(R.string.result_ecg_normal));
            } else {
                holder.tvEcgResult.setTextColor(mContext.getResources().getColor(R.color.text_color_4));
                holder.tvEcgHrResult.setTextColor(mContext.getResources().getColor(R.color.text_color_4));
                holder.tvMeasureTime.setTextColor(mContext.getResources().getColor(R.color.text_color_4));
                holder.tvEcgResult.setText(mContext.getString(R.string.result_ecg_abnormal));
            }

            // Cleared first because a recycled row may still show the previous item's finding;
            // when no flag is set, the view stays empty.
            holder.tvEcgHrResult.setText("");
            // Each set flag overwrites the text left by the one before, so only the last set flag
            // in the order dxxl, xdgs, xlbq, xdgh is shown. For example, a record with dxxl 1 and
            // xdgh 1 shows the xdgh text.
            if (item.getDxxl() == 1) {
                holder.tvEcgHrResult.setText(mContext.getString(R.string.result_hr_dongxingxinlv));
            }
            if (item.getXdgs() == 1) {
                holder.tvEcgHrResult.setText(mContext.getString(R.string.result_hr_xindongguosu));
            }
            if (item.getXlbq() == 1) {
                holder.tvEcgHrResult.setText(mContext.getString(R.string.result_hr_xinlvbuqi));
            }
            if (item.getXdgh() == 1) {
                holder.tvEcgHrResult.setText(mContext.getString(R.string.result_hr_xindongguohuan));
            }
            String formatDateStr = DateUtil.formatDateTime(item.getCeliangshijian(), "yyyy-MM-dd HH:mm");
            // A stamp in the captured year is redrawn as MM-dd HH:mm; stamps from other years keep
            // yyyy-MM-dd HH:mm.
            if (formatDateStr.contains(year)) {
                formatDateStr = DateUtil.formatDateTime(item.getCeliangshijian(), "MM-dd HH:mm");
            }
            holder.tvMeasureTime.setText(formatDateStr);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView deviceIcon;
        public TextView tvEcgResult;
        public TextView tvEcgHrResult;
        public TextView tvMeasureTime;
    }

}
