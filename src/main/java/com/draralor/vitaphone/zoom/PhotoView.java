/*
 * Wraps an ImageView with a PhotoViewAttacher so the image can be pinch-zoomed and dragged, and
 * lets one callback see every touch event first. The constructor creates the attacher. Each new
 * image resource or drawable calls its update, so the zoom state follows the new content.
 * getDisplayRect reads the current image bounds from the attacher.
 */
package com.draralor.vitaphone.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher;

/**
 * 可双指缩放、拖动的图片控件；缩放手势由 Album 库的 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {

    /**
     * Created in the constructor and kept for the view's life; every zoom query and reset goes
     * through it.
     */
    private PhotoViewAttacher attacher;

    private PhotoViewHelper.OnTouchCallBack touchCallBack;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setTouchCallBack(PhotoViewHelper.OnTouchCallBack touchCallBack) {
        this.touchCallBack = touchCallBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The callback only observes: its result is ignored, and the event always goes on to the
        // normal dispatch and the attacher.
        if (touchCallBack != null) {
            touchCallBack.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /** 图片当前在控件中的显示区域，随缩放、拖动而变 */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // ImageView's constructor can set an image before attacher is assigned in this
        // constructor, so this override must tolerate a null attacher.
        if (attacher != null) {
            attacher.update();
        }
    }

    /**
     * setImageBitmap also ends here, so every new image starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Same null guard as in setImageResource.
        if (attacher != null) {
            attacher.update();
        }
    }
}
