/*
 * Supplies ViewPager pages that each show one album file, zoomable through a PhotoViewAttacher.
 * instantiateItem builds the view, reads the bitmap using the screen width and containerHeight,
 * shows it, and picks crop or fit from the aspect ratios. destroyItem removes that same view, and
 * isViewFromObject matches pages by it.
 */
package com.yanzhenjie.album.a;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * <P>图片预览列表的适配器。</P>
 */
public class AlbumFilePreviewAdapter extends PagerAdapter {

    private List<com.yanzhenjie.album.AlbumFile> albumFiles;
    /**
     * Height of the pager area, passed to the image read and used in the crop-or-fit ratio.
     */
    private int containerHeight;

    public AlbumFilePreviewAdapter(List<com.yanzhenjie.album.AlbumFile> albums, int containerSize) {
        this.albumFiles = albums;
        this.containerHeight = containerSize;
    }

    /**
     * Each page is a full-size ImageView added to the container. That same view is returned as the
     * page key, which isViewFromObject compares by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgView = new ImageView(container.getContext());
        // -1 is MATCH_PARENT in both directions.
        imgView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.addView(imgView);

        final PhotoViewAttacher attacher = new PhotoViewAttacher(imgView);
        // Album 2.0's loader takes no callback, so the bitmap is read here with its own reader and
        // handed to the same steps; an unreadable file leaves the page empty.
        final String path = albumFiles.get(position).getPath();
        // The read runs on the calling thread, inside instantiateItem.
        Bitmap loaded = com.yanzhenjie.album.task.DefaultAlbumLoader.readImageFromPath(path, com.yanzhenjie.album.util.DisplayUtils.sScreenWidth, containerHeight);
        if (loaded != null) new Object() {
            public void showPreview(Bitmap bitmap, ImageView imageView, String imagePath) {
                imageView.setImageBitmap(bitmap);
                // update runs after the bitmap is set, so the attacher works from the new image.
                attacher.update();

                int imageHeight = bitmap.getHeight();
                int imageWidth = bitmap.getWidth();
                // Integer division truncates: a 1000×3000 bitmap gives 3, and a 1000×1500 one
                // gives 1. A zero-width bitmap throws ArithmeticException here.
                int imageRatio = imageHeight / imageWidth;
                // This is also integer division. A 1920-high container on a 1080-wide screen gives
                // 1, and then every portrait image passes the ratio test below, because a portrait
                // image's ratio is at least 1.
                int containerRatio = AlbumFilePreviewAdapter.this.containerHeight / com.yanzhenjie.album.util.DisplayUtils.sScreenWidth;
                // Only portrait images whose truncated ratio reaches the container ratio are
                // cropped. All others are fitted inside the view.
                if (imageHeight > imageWidth && imageRatio >= containerRatio)
                    attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                else attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }.showPreview(loaded, imgView, path);
        return imgView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so this undoes its addView.
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return albumFiles == null ? 0 : albumFiles.size();
    }
}
