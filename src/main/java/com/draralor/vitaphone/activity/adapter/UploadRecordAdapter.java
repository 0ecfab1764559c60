/*
 * Shows one row per upload case, with the case image loaded from its file path through ImageLoader
 * and a status icon and text chosen from the case state. Rows are recycled through a ViewHolder
 * kept in each view's tag. The holder field is shared by all getView calls and reassigned at the
 * start of each, so it only ever refers to the row being built. The shared callback puts a loaded
 * bitmap into the given image view.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.archives.sync.UpdateCaseBean;
import com.draralor.vitaphone.util.ImageLoader;

import java.util.List;

public class UploadRecordAdapter extends ArrayAdapter<UpdateCaseBean>{


    /**
     * Reassigned on every getView call; it does not keep a value between rows.
     */
    private ViewHolder holder;

    private class ViewHolder {
        public ImageView imageView;
        public ImageView stateIcon;
        public TextView stateText;
    }

    private ImageLoader imageLoader;

    public UploadRecordAdapter(Context context, List<UpdateCaseBean> list) {
        // The resource id 0 is never used for inflation, because getView inflates
        // update_case_record_list itself.
        super(context,0,list);
        imageLoader = new ImageLoader();
    }

    /**
     * Skips the update when either the view or the bitmap is null.
     */
    private ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView image, Bitmap bm, Object... args) {
            if(image != null && bm != null)
                image.setImageBitmap(bm);
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(getContext(), R.layout.update_case_record_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image_show);
            holder.stateIcon = (ImageView) view.findViewById(R.id.iv_image_state);
            holder.stateText = (TextView) view.findViewById(R.id.tv_state_text);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getItem returns the list element at this position, so the list passed to the constructor
        // is the data source.
        UpdateCaseBean bean = getItem(position);

        // The image is requested again each time a row is bound, including recycled rows.
        imageLoader.loadImage(holder.imageView,null,bean.getFilePath(),imageCallback);

        // State 0 means uploaded, -1 means failed, and any other value means still uploading.
        int state = bean.getState();
        if(state == 0){
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateText.setText(R.string.upload_successfull);
            // 0x99000000 is ARGB black at about 60% opacity; the uploading state instead uses
            // opaque green 0xff6da728.
            holder.stateText.setTextColor(0x99000000);
        }else if(state == -1){
            // The state icon is visible only for failed uploads.
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateText.setText(R.string.update_error);
            holder.stateText.setTextColor(0x99000000);
        }else {
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateText.setText(R.string.update_ing);
            holder.stateText.setTextColor(0xff6da728);
        }


        return view;
    }


}
