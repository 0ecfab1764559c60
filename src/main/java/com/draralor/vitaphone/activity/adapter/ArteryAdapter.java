/*
 * Each list entry becomes a row inflated from item_artery_case. onBindViewHolder fills in its time
 * text and three-column image grid. On every bind the grid gets a fresh ImageGridAdapter for that
 * case's images, id and location.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.bean.ImageCaseInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 检查图片列表：每一项是一次检查（ImageCaseInfo），显示检查时间和该次检查的图片网格，
 * 点图片由 ImageGridAdapter 打开大图浏览。
 */
public class ArteryAdapter extends BaseRecyclerAdapter {

    /**
     * Uses the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * context must be an Activity, because ImageGridAdapter reads the screen size from it.
     */
    public ArteryAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    /** 列表内容已变，重画 */
    public void refresh() {
        // Rebinds every row, which also rebuilds each row's image grid adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_artery_case, parent, false);
        return new CaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CaseViewHolder caseHolder = (CaseViewHolder) holder;
        // Every list element must be an ImageCaseInfo, or this cast throws.
        ImageCaseInfo info = (ImageCaseInfo) list.get(position);
        // getCheckts is read as milliseconds since the epoch, which is what Date(long) expects.
        caseHolder.timeText.setText(dateFormat.format(new Date(info.getCheckts())));
        // A new adapter on every bind replaces whatever case the recycled grid showed before.
        caseHolder.imageGrid.setAdapter(new ImageGridAdapter(context, info.getImageList(), info.getId(),
                info.getLocation()));
    }

    class CaseViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        RecyclerView imageGrid;

        public CaseViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_check_time);
            imageGrid = (RecyclerView) itemView.findViewById(R.id.rv_case_images);
            // The layout manager is set once per holder, when the view is created, rather than on
            // every bind.
            imageGrid.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }
}
