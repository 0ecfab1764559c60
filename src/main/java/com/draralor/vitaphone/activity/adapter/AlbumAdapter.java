/*
 * Binds a list of ImageItem photos to grid cells inflated from item_album_photo. Each file is
 * loaded with Glide, and cells whose photo name occurs in the selected list are marked. The
 * adapter never changes either list: a tap on a cell's toggle is forwarded to the
 * ItemCheckListener, which updates the selection and the overlay it is given.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.ImageItem;

import java.io.File;
import java.util.List;

/**
 * 相册照片网格：每格一张照片和一个选择开关，已选中的照片盖一层选中标记。
 * 选择的增减由 ItemCheckListener 的实现者负责。
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every bind. After the caller changes it, notifyDataSetChanged must be called for the
     * grid to follow.
     */
    private List<ImageItem> photos;
    /**
     * Consulted again on each bind, so changes made by the listener show once the cell is rebound.
     */
    private List<ImageItem> selectedPhotos;
    private LayoutInflater inflater;
    private ItemCheckListener itemCheckListener;

    /**
     * Both lists are shared with the caller; selectedPhotos decides which cells start checked.
     */
    public AlbumAdapter(Context context, List<ImageItem> photos, List<ImageItem> selectedPhotos) {
        this.context = context;
        this.photos = photos;
        this.selectedPhotos = selectedPhotos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemCheckListener(ItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    @Override
    public int getCount() {
        // A null photo list shows an empty grid. getItem and getView are then never asked for a
        // position.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Cells are recycled: the views are looked up once and kept in the ViewHolder stored in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_album_photo, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_album_photo);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.tb_album_check);
            holder.selectedView = convertView.findViewById(R.id.v_album_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = photos.get(position);
        // centerCrop fills the cell and crops whatever overflows. Glide also replaces any load
        // still pending for a recycled image view.
        Glide.with(context).load(new File(item.getPath())).centerCrop().into(holder.imageView);

        boolean selected = isSelected(item);
        // The state is set on every bind because a recycled cell still shows its previous photo's
        // toggle and overlay.
        holder.toggleButton.setChecked(selected);
        holder.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // A new listener on every bind captures the current position and holder, so a recycled
        // toggle never reports its former position.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCheckListener != null) {
                    itemCheckListener.onItemChecked(holder.toggleButton, position,
                            holder.toggleButton.isChecked(), holder.selectedView);
                }
            }
        });
        return convertView;
    }

    /** Matches by file name, as the album screen does when it adds or removes a photo. */
    private boolean isSelected(ImageItem item) {
        if (selectedPhotos == null) {
            return false;
        }
        for (ImageItem selected : selectedPhotos) {
            // A selected item with a null name never matches, so it is never shown as checked.
            if (selected.getName() != null && selected.getName().equals(item.getName())) {
                return true;
            }
        }
        return false;
    }

    class ViewHolder {
        ImageView imageView;
        ToggleButton toggleButton;
        View selectedView;
    }

    public interface ItemCheckListener {
        /**
         * Called when a cell's toggle is tapped.
         *
         * @param button   the cell's toggle, already switched to its new state
         * @param position index of the photo in the adapter's list
         * @param checked  the toggle's new state
         * @param view     the cell's selected-mark overlay
         */
        void onItemChecked(ToggleButton button, int position, boolean checked, View view);
    }
}
