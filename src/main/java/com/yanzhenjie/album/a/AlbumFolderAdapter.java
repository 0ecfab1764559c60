/*
 * Lists album folders as rows with a thumbnail, a count-and-name title and a tinted radio button,
 * and keeps one folder marked. Each bind installs a click listener that reports the folder index
 * to the outside listener. When the clicked folder is not yet marked, the listener moves the mark
 * using checkedPosition and redraws the old and new rows. The checked flag lives on the
 * AlbumFolder objects, so the list passed in is changed in place.
 */
package com.yanzhenjie.album.a;

import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;

import java.util.List;

/**
 * <p>相册文件夹的适配器。</p>
 */
public class AlbumFolderAdapter extends RecyclerView.Adapter {

    /**
     * Thumbnail request size: 100 dp, converted to pixels once at class load.
     */
    private static int imageSize = com.yanzhenjie.album.util.DisplayUtils.dip2px(100.0F);

    /**
     * Index of the folder currently marked selected. It starts at 0, so folder 0 counts as
     * selected until another is clicked.
     */
    private int checkedPosition = 0;
    /**
     * Supplied by the caller and applied to every row's radio button.
     */
    private ColorStateList checkTint;

    /**
     * Kept by reference; selection changes call setChecked on its elements.
     */
    private List<com.yanzhenjie.album.AlbumFolder> folders;

    private com.yanzhenjie.album.impl.OnItemClickListener itemClickListener;

    public AlbumFolderAdapter(ColorStateList checkColor, List<com.yanzhenjie.album.AlbumFolder> folders, com.yanzhenjie.album.impl.OnItemClickListener folderClickListener) {
        this.checkTint = checkColor;
        this.folders = folders;
        this.itemClickListener = folderClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every row uses the same layout.
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position argument is passed on, but bindFolder reads the holder's adapter position
        // instead.
        bindFolder((FolderViewHolder) holder, position);
    }

    public void bindFolder(FolderViewHolder holder, int position) {
        // The click listener below captures this bind-time index.
        int folderIndex = holder.getAdapterPosition();
        holder.setCheckTint(checkTint);
        holder.setData(folders.get(folderIndex));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder is looked up again at click time, by the index captured at bind.
                com.yanzhenjie.album.AlbumFolder selectedFolder = folders.get(folderIndex);
                if (itemClickListener != null) itemClickListener.onItemClick(view, folderIndex);
                // Clicking the folder that is already selected only notifies the listener.
                // Otherwise the new folder is marked, the one at checkedPosition is cleared, both rows are
                // redrawn and checkedPosition moves.
                if (!selectedFolder.isChecked()) {
                    selectedFolder.setChecked(true);

                    // On the first switch this clears folder 0, because checkedPosition starts at
                    // 0.
                    folders.get(checkedPosition).setChecked(false);
                    // Both notifications rebind their rows, which read each folder's isChecked
                    // again.
                    notifyItemChanged(checkedPosition);
                    notifyItemChanged(folderIndex);
                    // Moved only after both rows are notified, so the clearing above still used
                    // the old index.
                    checkedPosition = folderIndex;
                }
            }
        });
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself.
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_dialog_folder, parent, false));
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private AppCompatRadioButton checkButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.imageView = ((ImageView) itemView.findViewById(R.id.iv_gallery_preview_image));
            this.titleView = ((TextView) itemView.findViewById(R.id.tv_gallery_preview_title));
            this.checkButton = ((AppCompatRadioButton) itemView.findViewById(R.id.rb_gallery_preview_check));
        }

        public void setCheckTint(ColorStateList checkColor) {
            checkButton.setSupportButtonTintList(checkColor);
        }

        public void setData(com.yanzhenjie.album.AlbumFolder folder) {
            List<com.yanzhenjie.album.AlbumFile> albumFiles = folder.getAlbumFiles();
            // Count comes first, then the name, e.g. "(12) Camera".
            titleView.setText("(" + albumFiles.size() + ") " + folder.getName());
            // The radio button is set straight from the folder's flag, so after a rebind it
            // matches the model.
            checkButton.setChecked(folder.isChecked());
            // An empty folder shows the placeholder drawable instead of its first image.
            if (albumFiles.size() > 0) {
                com.yanzhenjie.album.task.DefaultAlbumLoader.getInstance().loadImage(imageView, albumFiles.get(0).getPath(), AlbumFolderAdapter.imageSize, AlbumFolderAdapter.imageSize);
            } else {
                // Album 2.0 keeps its placeholder private; this is its default one.
                imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.parseColor("#FF2B2B2B")));
            }
        }
    }
}
