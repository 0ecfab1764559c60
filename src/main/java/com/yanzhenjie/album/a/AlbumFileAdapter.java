/*
 * Feeds a grid of square cells: a leading add button, then one cell per album file with a
 * thumbnail and a tinted checkbox. Callers set the listeners, then pass the list through
 * notifyDataSetChanged(List). Position 0 is always the button, so every image position is its list
 * index plus one, and the holders subtract one before reporting. The button forwards clicks to the
 * add listener, and image cells report list indices to the item click and item checked listeners.
 */
package com.yanzhenjie.album.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.draralor.vitaphone.R;

import java.util.List;

/**
 * <p>相册内容的适配器。</p>
 */
public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The side length of every square cell, computed once at class load. For example, a value of
     * 1086 gives (1086 - 6) / 2 = 540.
     */
    private static int itemSize = (com.yanzhenjie.album.util.DisplayUtils.sScreenWidth - 6) / 2;

    /**
     * Created lazily from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;

    /**
     * Null until notifyDataSetChanged(List) is called; only the button cell is shown until then.
     */
    private List<com.yanzhenjie.album.AlbumFile> albumFiles;
    /**
     * Built once in the constructor from the two colors and shared by every image cell's checkbox.
     */
    private ColorStateList checkTint;

    private View.OnClickListener addClickListener;
    /**
     * Listeners are copied into holders at bind time, so a listener set later reaches only cells
     * bound after that.
     */
    private com.yanzhenjie.album.impl.OnItemClickListener itemClickListener;
    private com.yanzhenjie.album.impl.OnItemCheckedListener itemCheckedListener;

    public AlbumFileAdapter(int checkedColor, int unCheckedColor) {
        // The two colors are combined into one ColorStateList by AlbumUtils.getColorStateList.
        this.checkTint = com.yanzhenjie.album.util.AlbumUtils.getColorStateList(checkedColor, unCheckedColor);
    }

    private void ensureInflater(Context context) {
        if (inflater == null) inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Position 0 is always the button cell, so the count is the image count plus one. With no
        // list set, only the button shows.
        return albumFiles == null ? 1 : albumFiles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the button at position 0. Every other position is type 2, an image cell.
        int itemType = 2;
        switch (position) {
            case 0: {
                itemType = 1;
                break;
            }
            default: {
                break;
            }
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        ensureInflater(parent.getContext());
        switch (itemType) {
            case 1: {
                // Both layouts are inflated with attachToRoot false so RecyclerView can attach
                // them; the holder constructors then resize them to itemSize.
                return new ButtonViewHolder(inflater.inflate(R.layout.album_item_content_button, parent, false));
            }
            default: {
                return new ImageViewHolder(inflater.inflate(R.layout.album_item_content_image, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position; it gives the same result as the holder's own
        // type, since types depend only on position.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1: {
                ((ButtonViewHolder) holder).setClickListener(addClickListener);
                break;
            }
            default: {
                // Adapter position 1 maps to list index 0. The holder's adapter position is used,
                // not the position argument.
                int listIndex = holder.getAdapterPosition() - 1;
                // Image positions exist only once albumFiles is non-null, since getItemCount
                // returns 1 before that.
                com.yanzhenjie.album.AlbumFile albumFile = albumFiles.get(listIndex);

                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Listeners are set after setData. On a fresh holder, the check change that
                // setData fires finds no listener; a reused holder still has the one from its
                // earlier bind.
                imageViewHolder.setCheckTint(checkTint);
                imageViewHolder.setData(albumFile);
                imageViewHolder.setItemClickListener(itemClickListener);
                imageViewHolder.setItemCheckedListener(itemCheckedListener);
                break;
            }
        }
    }

    /**
     * Only stored; the button holder picks it up at its next bind.
     */
    public void setAddClickListener(View.OnClickListener clickListener) {
        this.addClickListener = clickListener;
    }

    public void setItemCheckedListener(com.yanzhenjie.album.impl.OnItemCheckedListener checkedListener) {
        this.itemCheckedListener = checkedListener;
    }

    public void setItemClickListener(com.yanzhenjie.album.impl.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void notifyDataSetChanged(List<com.yanzhenjie.album.AlbumFile> albums) {
        // The list is kept by reference, not copied. Later changes the caller makes to it appear
        // on the next bind.
        this.albumFiles = albums;
        // Rebinds every cell, the button included.
        super.notifyDataSetChanged();
    }

    /**
     * Takes a list index and adds one to skip the leading button cell.
     */
    public void notifyImageChanged(int listIndex) {
        super.notifyItemChanged(listIndex + 1);
    }

    /**
     * Button cell. Clicks are forwarded to the listener set through setAddClickListener(View.OnClickListener).
     */
    private static class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Null until bound; clicks before that do nothing.
         */
        private View.OnClickListener clickListener;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The button takes the same square size as the image cells; requestLayout applies the
            // changed layout params.
            itemView.getLayoutParams().width = AlbumFileAdapter.itemSize;
            itemView.getLayoutParams().height = AlbumFileAdapter.itemSize;
            itemView.requestLayout();
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onClick(view);
        }
    }

    /**
     * Image cell with a checkbox. Clicks and checks report list indices, that is, adapter position
     * minus one.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView imageView;
        private AppCompatCheckBox checkBox;

        private com.yanzhenjie.album.impl.OnItemClickListener itemClickListener;
        private com.yanzhenjie.album.impl.OnItemCheckedListener itemCheckedListener;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.getLayoutParams().width = AlbumFileAdapter.itemSize;
            itemView.getLayoutParams().height = AlbumFileAdapter.itemSize;
            itemView.requestLayout();
            this.imageView = ((ImageView) itemView.findViewById(R.id.iv_album_content_image));
            this.checkBox = ((AppCompatCheckBox) itemView.findViewById(R.id.cb_album_check));
            // The holder listens to its own checkbox, including changes made in code by setData.
            this.checkBox.setOnCheckedChangeListener(this);
        }

        public void setCheckTint(ColorStateList checkColor) {
            // The AppCompat tint call, so the colors also apply on older platform versions.
            checkBox.setSupportButtonTintList(checkColor);
        }

        public void setData(com.yanzhenjie.album.AlbumFile albumFile) {
            // The loader is asked for an itemSize by itemSize image, matching the square cell.
            com.yanzhenjie.album.task.DefaultAlbumLoader.getInstance().loadImage(imageView, albumFile.getPath(), AlbumFileAdapter.itemSize, AlbumFileAdapter.itemSize);
            // setChecked calls onCheckedChanged when the state changes, so the checked listener
            // can run during binding.
            checkBox.setChecked(albumFile.isChecked());
        }

        public void setItemCheckedListener(com.yanzhenjie.album.impl.OnItemCheckedListener checkedListener) {
            this.itemCheckedListener = checkedListener;
        }

        public void setItemClickListener(com.yanzhenjie.album.impl.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // One is subtracted to skip the button cell. A detached holder has NO_POSITION (-1),
            // which becomes -2 here.
            if (itemCheckedListener != null) itemCheckedListener.onCheckedChanged(compoundButton, getAdapterPosition() - 1, checked);
        }

        @Override
        public void onClick(View v) {
            // As in onCheckedChanged, the reported index is the adapter position minus one.
            if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition() - 1);
        }
    }
}
