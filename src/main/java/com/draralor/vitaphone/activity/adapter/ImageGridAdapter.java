/*
 * Shows a case's images as a three-column grid of square thumbnails in a RecyclerView and opens
 * ScanImageCaseActivity for the tapped image. Cell size comes from the screen width captured in
 * the constructor. onBindViewHolder hands each cell to bindImage, which builds the thumbnail URL
 * and request parameters. On click, bindImage passes those same parameters, the case id, the
 * position and the whole list to the viewer activity. The list, context and inflater are inherited
 * from BaseRecyclerAdapter.
 */
package com.draralor.vitaphone.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.ScanImageCaseActivity;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.measure.ImageLoaderHelper;
import com.draralor.vitaphone.util.UserUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends BaseRecyclerAdapter {

    /**
     * Case id placed into each image URL and passed to the viewer as the id extra.
     */
    private long caseId;

    private String location;

    DisplayMetrics dm;

    /**
     * The context is cast to Activity to read the display size, so any other Context throws
     * ClassCastException. List entries must be ImageDetail objects for bindImage to cast them.
     */
    public ImageGridAdapter(Context context, List<Object> list, long caseId, String location) {
        super(context, list);
        this.caseId = caseId;
        this.location = location;
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: at density 2.0, dp(20) is 40.5, truncated
     * to 40.
     */
    int dp(float value) {
        return (int) (context.getResources().getDisplayMetrics().density * value + 0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((GridViewHolder) holder, position);
    }

    public void bindImage(final GridViewHolder holder, final int position) {
        // The base class's binding runs first, then this cell's own.
        super.onBindViewHolder(holder, position);
        final ImageDetail imageDetail = (ImageDetail) list.get(position);

        // Grid cells request the thumbnail, and this same map, with its location and filename, is
        // handed to the viewer on click.
        final HashMap<String, String> params = new HashMap<>();
        params.put("location", location);
        params.put("filename", imageDetail.getFilename());
        params.put("thumbnail", "true");
        // The download_mh pattern is filled with the current user's pid, the case id and the image
        // id, in that order.
        String url = String.format(context.getString(R.string.download_mh),
                UserUtils.getPid(),caseId,imageDetail.getId());
        ImageLoaderHelper.getInstance().displayImageWithParams(url,holder.imageView,params);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ScanImageCaseActivity.class);
                intent.putExtra("map", params);
                intent.putExtra("id", caseId);
                intent.putExtra("position", position);
                // The whole list is sent as a Serializable extra, so the list passed to the
                // constructor must implement Serializable or this cast throws.
                intent.putExtra("list", (Serializable) list);
                context.startActivity(intent);
            }
        });
    }

    public GridViewHolder createItemView(ViewGroup parent, int viewType) {
        View contentView =  inflater.inflate(R.layout.item_grid, parent, false);
        // Cells are square with side (screen width - dp(20)) / 3; on a 1080-pixel-wide screen at
        // density 3 that is (1080 - 60) / 3 = 340 pixels.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams((dm.widthPixels - dp(20)) / 3, (dm.widthPixels - dp(20)) / 3));
        return new GridViewHolder(contentView);
    }


    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public GridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
