/*
 * Shows one picture whose path and source come from the "PATH" and "FLAG" intent extras. FLAG 1
 * loads the base URL plus the path through Glide, showing a progress bar that hides once the image
 * is ready or fails, with a toast on failure. Any other value decodes a local file at reduced
 * size.
 */
package com.draralor.vitaphone.activity.friends;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.util.DialogUtils;
import com.bravitec.app.config.UrlUtils;

import java.io.File;

public class BigPictureActivity extends BaseTitleActivity {

    private String path;//图片的路径
    /**
     * Only the value 1 selects network loading; a missing extra reads as 0, the local path.
     */
    private int flag = 0;//0表示本地图片，1为网络图片
    private ProgressBar loadingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_pic);
        path = getIntent().getStringExtra("PATH");
        flag = getIntent().getIntExtra("FLAG",0);
        initTitleBar();
        showPicture();
    }



    /**
     * Returns null when the file is missing or cannot be decoded. inSampleSize 2 halves each
     * dimension: a 4000x3000 photo decodes to 2000x1500, a quarter of the pixels.
     */
    private Bitmap decodeLocalBitmap(String Path) {
        Bitmap result = null;
        File file = new File(Path);
        if (file.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 2;
            result = BitmapFactory.decodeFile(Path,opt);
        }

        return result;
    }

    private void showPicture() {
        ImageView imageView = (ImageView) findViewById(R.id.image) ;
        if(flag == 1){
            loadingBar = (ProgressBar) findViewById(R.id.pb_load_local);
            loadingBar.setVisibility(View.VISIBLE);
            // The path is appended directly to the base URL, so it must be relative to that URL.
            Glide.with(BigPictureActivity.this)
                    .load(UrlUtils.getBaseUrl() + path)
                    .placeholder(R.drawable.default_ptr_flip)
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(final GlideDrawable resource, GlideAnimation glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            loadingBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadingBar.setVisibility(View.GONE);
                            DialogUtils.showToast(BigPictureActivity.this,getString(R.string.failed_to_display_large_image));
                        }
                    });

        }else{
            // A null bitmap leaves the image view as the layout defines it.
            Bitmap bitmap = decodeLocalBitmap(path);
            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private void initTitleBar(){
        bindLeftButton();
        setTitleColor(R.color.three_level_title_color);
        setLeftButtonBackgroundResource(R.drawable.ic_three_level_left_btn);
        setTitleBarBackgroundId(R.drawable.three_level_title_bg);
    }
}
