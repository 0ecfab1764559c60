/*
 * Holds the callback type through which PhotoView hands raw touch events to outside code.
 */
package com.draralor.vitaphone.zoom;

import android.view.MotionEvent;

/**
 * 可缩放图片 PhotoView 的辅助类型
 */
public class PhotoViewHelper {

    /**
     * Hears every touch event that reaches the PhotoView, before the zoom gestures handle it.
     */
    public interface OnTouchCallBack {
        void onTouchEvent(MotionEvent event);
    }
}
