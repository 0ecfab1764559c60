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

    private static int e = com.yanzhenjie.album.util.DisplayUtils.dip2px(100.0F);

    /**
     * Index of the folder currently marked selected. It starts at 0, so folder 0 counts as
     * selected until another is clicked.
     */
    private int d = 0;
    private ColorStateList a;

    private List<com.yanzhenjie.album.AlbumFolder> b;

    private com.yanzhenjie.album.impl.OnItemClickListener c_3;

    public AlbumFolderAdapter(ColorStateList checkColor, List<com.yanzhenjie.album.AlbumFolder> folders, com.yanzhenjie.album.impl.OnItemClickListener folderClickListener) {
        this.a = checkColor;
        this.b = folders;
        this.c_3 = folderClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return b == null ? 0 : b.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return c(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        a((FolderViewHolder) holder, position);
    }

    public void a(FolderViewHolder holder, int position) {
        // The click listener below captures this bind-time index.
        int position1 = holder.getAdapterPosition();
        holder.a(a);
        holder.a(b.get(position1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.yanzhenjie.album.AlbumFolder selectedFolder = b.get(position1);
                if (c_3 != null) c_3.onItemClick(view, position1);
                // Clicking the folder that is already selected only notifies the listener.
                // Otherwise the new folder is marked, the one at d is cleared, both rows are
                // redrawn and d moves.
                if (!selectedFolder.isChecked()) {
                    selectedFolder.setChecked(true);

                    b.get(d).setChecked(false);
                    notifyItemChanged(d);
                    notifyItemChanged(position1);
                    d = position1;
                }
            }
        });
    }

    public FolderViewHolder c(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_dialog_folder, parent, false));
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView n;
        private TextView o;
        private AppCompatRadioButton p;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.n = ((ImageView) itemView.findViewById(R.id.iv_gallery_preview_image));
            this.o = ((TextView) itemView.findViewById(R.id.tv_gallery_preview_title));
            this.p = ((AppCompatRadioButton) itemView.findViewById(R.id.rb_gallery_preview_check));
        }

        public void a(ColorStateList checkColor) {
            p.setSupportButtonTintList(checkColor);
        }

        public void a(com.yanzhenjie.album.AlbumFolder folder) {
            List<com.yanzhenjie.album.AlbumFile> checkables = folder.getAlbumFiles();
            // Count comes first, then the name, e.g. "(12) Camera".
            o.setText("(" + checkables.size() + ") " + folder.getName());
            p.setChecked(folder.isChecked());
            // An empty folder shows the placeholder drawable instead of its first image.
            if (checkables.size() > 0) {
                com.yanzhenjie.album.task.DefaultAlbumLoader.getInstance().loadImage(n, checkables.get(0).getPath(), AlbumFolderAdapter.e, AlbumFolderAdapter.e);
            } else {
                // Album 2.0 keeps its placeholder private; this is its default one.
                n.setImageDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.parseColor("#FF2B2B2B")));
            }
        }
    }
}
