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
    private static int g = (com.yanzhenjie.album.util.DisplayUtils.sScreenWidth - 6) / 2;

    private LayoutInflater a;

    private List<com.yanzhenjie.album.AlbumFile> c_3;
    private ColorStateList b;

    private View.OnClickListener d;
    private com.yanzhenjie.album.impl.OnItemClickListener e;
    private com.yanzhenjie.album.impl.OnItemCheckedListener f;

    public AlbumFileAdapter(int checkedColor, int unCheckedColor) {
        this.b = com.yanzhenjie.album.util.AlbumUtils.getColorStateList(checkedColor, unCheckedColor);
    }

    private void a(Context context) {
        if (a == null) a = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Position 0 is always the button cell, so the count is the image count plus one. With no
        // list set, only the button shows.
        return c_3 == null ? 1 : c_3.size() + 1;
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
        a(parent.getContext());
        switch (itemType) {
            case 1: {
                return new ButtonViewHolder(a.inflate(R.layout.album_item_content_button, parent, false));
            }
            default: {
                return new ImageViewHolder(a.inflate(R.layout.album_item_content_image, parent, false));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 1: {
                ((ButtonViewHolder) holder).a(d);
                break;
            }
            default: {
                // Adapter position 1 maps to list index 0. The holder's adapter position is used,
                // not the position argument.
                int position1 = holder.getAdapterPosition() - 1;
                com.yanzhenjie.album.AlbumFile widget = c_3.get(position1);

                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.a(b);
                imageViewHolder.a(widget);
                imageViewHolder.a(e);
                imageViewHolder.a(f);
                break;
            }
        }
    }

    public void a(View.OnClickListener clickListener) {
        this.d = clickListener;
    }

    public void a(com.yanzhenjie.album.impl.OnItemCheckedListener checkedListener) {
        this.f = checkedListener;
    }

    public void a(com.yanzhenjie.album.impl.OnItemClickListener itemClickListener) {
        this.e = itemClickListener;
    }

    public void a(List<com.yanzhenjie.album.AlbumFile> albums) {
        // The list is kept by reference, not copied. Later changes the caller makes to it appear
        // on the next bind.
        this.c_3 = albums;
        super.notifyDataSetChanged();
    }

    /**
     * Takes a list index and adds one to skip the leading button cell.
     */
    public void d(int position) {
        super.notifyItemChanged(position + 1);
    }

    /**
     * Button cell. Clicks are forwarded to the listener set through a(View.OnClickListener).
     */
    private static class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View.OnClickListener n;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.getLayoutParams().width = AlbumFileAdapter.g;
            itemView.getLayoutParams().height = AlbumFileAdapter.g;
            itemView.requestLayout();
        }

        public void a(View.OnClickListener clickListener) {
            this.n = clickListener;
        }

        @Override
        public void onClick(View view) {
            if (n != null) n.onClick(view);
        }
    }

    /**
     * Image cell with a checkbox. Clicks and checks report list indices, that is, adapter position
     * minus one.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView n;
        private AppCompatCheckBox o;

        private com.yanzhenjie.album.impl.OnItemClickListener p;
        private com.yanzhenjie.album.impl.OnItemCheckedListener q;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.getLayoutParams().width = AlbumFileAdapter.g;
            itemView.getLayoutParams().height = AlbumFileAdapter.g;
            itemView.requestLayout();
            this.n = ((ImageView) itemView.findViewById(R.id.iv_album_content_image));
            this.o = ((AppCompatCheckBox) itemView.findViewById(R.id.cb_album_check));
            this.o.setOnCheckedChangeListener(this);
        }

        public void a(ColorStateList checkColor) {
            o.setSupportButtonTintList(checkColor);
        }

        public void a(com.yanzhenjie.album.AlbumFile checkable) {
            com.yanzhenjie.album.task.DefaultAlbumLoader.getInstance().loadImage(n, checkable.getPath(), AlbumFileAdapter.g, AlbumFileAdapter.g);
            // setChecked calls onCheckedChanged when the state changes, so the checked listener
            // can run during binding.
            o.setChecked(checkable.isChecked());
        }

        public void a(com.yanzhenjie.album.impl.OnItemCheckedListener checkedListener) {
            this.q = checkedListener;
        }

        public void a(com.yanzhenjie.album.impl.OnItemClickListener itemClickListener) {
            this.p = itemClickListener;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // One is subtracted to skip the button cell. A detached holder has NO_POSITION (-1),
            // which becomes -2 here.
            if (q != null) q.onCheckedChanged(compoundButton, getAdapterPosition() - 1, checked);
        }

        @Override
        public void onClick(View v) {
            if (p != null) p.onItemClick(v, getAdapterPosition() - 1);
        }
    }
}
