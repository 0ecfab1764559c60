/*
 * Shows case-book items in a grid. Each cell shows the item's tag and a locally stored image,
 * found under the current account's folder by file hash. The thumbnail is preferred, with the full
 * image as fallback; when neither file exists a progress spinner shows instead. Found images go to
 * an ImageLoader, and imageCallback puts the bitmap on the view. Tapping the image opens
 * LookAndEditCaseActivity with that item.
 */
package com.draralor.vitaphone.activity.archives.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.archives.LookAndEditCaseActivity;
import com.draralor.vitaphone.bean.CaseBookBean;
import com.draralor.vitaphone.util.ImageLoader;

import java.io.File;
import java.util.List;

public class CaseBookAdapter extends ArrayAdapter<CaseBookBean> {

    private ImageLoader imageLoader;
    private Context context;
    private String userAccount;

    /**
     * ctx is later cast to Activity to start the viewer, so it must be one. The account is read
     * once here, so paths use the user logged in when the adapter was made.
     */
    public CaseBookAdapter(Context ctx, List<CaseBookBean> objects) {
        super(ctx, 0, objects);
        this.context = ctx;
        imageLoader = new ImageLoader();
        userAccount = ((VitaPhoneApplication)ctx.getApplicationContext()).getUserInfo().getAccount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Recycled cells reuse their ViewHolder, so findViewById runs once per inflated cell.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.case_gride_item, null);
            holder = new ViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tv_case_iamge_tag);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_case_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_case_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CaseBookBean bean = getItem(position);
        holder.tagView.setText(bean.getTag());
        boolean exist;
        String filehash = bean.getFilehash();
        String rootPath = context.getString(R.string.case_book_file_path);
        // Trace: root "R/", account "a", hash "h" gives "R/a/thumb/h.jpg" and, if that is missing,
        // "R/a/src/h.jpg".
        String filePath = CaseFileUtil.getThumbImagePath(rootPath, userAccount, filehash);
        File file = new File(filePath);
        exist = file.exists();
        if (!exist) {
            filePath = CaseFileUtil.getCaseImagePath(rootPath, userAccount, filehash);
            file = new File(filePath);
            exist = file.exists();
        }
        if (exist) {
            holder.progressBar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            imageLoader.loadImage(holder.imageView, null, filePath, imageCallback);
        } else {
            // 文件不存在，转菊花
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        }
        // The listener is reset on every bind, so a recycled cell opens its current bean. It is
        // set even while the image is hidden.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看病例
                Intent intent = new Intent(context, LookAndEditCaseActivity.class);
                intent.putExtra("CaseBookBean", bean);
                ((Activity) context).startActivity(intent);
            }
        });

        return convertView;
    }

    private ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView target, Bitmap nb, Object... opts) {
            // The bitmap is applied only when the target, the bitmap and the first extra argument
            // are all non-null. opts must hold at least one element.
            if (target != null && nb != null && (String) opts[0] != null) {
                target.setImageBitmap(nb);
            }
        }
    };

    private class ViewHolder {
        ProgressBar progressBar;
        TextView tagView;
        ImageView imageView;
    }
}
