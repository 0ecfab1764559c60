/*
 * Binds BitmapUtils.selectedPhotos to grid cells, reading the shared list on every getCount and
 * getView call so the grid follows changes to it after notifyDataSetChanged; getView reuses
 * recycled views through a GridViewHolder kept in the view tag.
 */
package com.draralor.vitaphone.activity.archives.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.BitmapUtils;

/**
 * Shows the images in BitmapUtils.selectedPhotos plus one trailing empty slot, with at most nine
 * cells in total.
 */
public class ImageGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int selectedPosition = -1;// 选中的位置
    private Context context;
    @Override
    public int getCount() {
        // With 3 photos the count is 4, the last cell being the empty slot; at 9 photos the count
        // stays 9, leaving no empty slot.
        if (BitmapUtils.selectedPhotos.size() == 9) {
            return 9;
        }
        return (BitmapUtils.selectedPhotos.size() + 1);
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public ImageGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private class GridViewHolder {
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        // Inflating only when no recycled view is offered, and caching the ImageView in the tag,
        // avoids repeated findViewById calls while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder = new GridViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // The empty slot's bitmap is cleared because a recycled view may still show an earlier
        // photo.
        if (position == BitmapUtils.selectedPhotos.size()) {
            holder.imageView.setImageBitmap(null);
            if (position == 9) {
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setImageBitmap(BitmapUtils.selectedPhotos.get(position).getBitmap());
        }
        return convertView;
    }

}
