/*
 * Shows each TotalMedicineTable's full name as a clickable text row and passes the clicked name to
 * the OnDrugClickListener given at construction. getView reuses rows through a ViewHolder kept in
 * the view tag.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.TotalMedicineTable;

import java.util.List;

public class DrugAdapter extends BaseAdapter {
    private Context context;
    private List<TotalMedicineTable> drugs;
    /**
     * Called on every click without a null check, so it must be non-null whenever rows can be
     * tapped.
     */
    private OnDrugClickListener listener;

    public DrugAdapter(Context context, List<TotalMedicineTable> drugs, OnDrugClickListener listener) {
        this.context = context;
        this.drugs = drugs;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public Object getItem(int i) {
        return drugs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_textview1, null);

            viewHolder.drugText = (TextView) view.findViewById(R.id.tv_drug);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final String drugName = drugs.get(i).getFullname();
        viewHolder.drugText.setText(drugName);
        // A new click listener replaces the old one on each bind, so a recycled row reports the
        // name of the item it shows now, captured in the final drugName.
        viewHolder.drugText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDrugClick(drugName);
            }
        });
        return view;
    }

    class ViewHolder {
        TextView drugText;
    }

    /**
     * Receives the full name of the tapped drug.
     */
    public interface OnDrugClickListener {
        void onDrugClick(String drugName);
    }
}
