/*
 * Captures the display's width and height in pixels once, at construction, from the context's
 * DisplayMetrics. A later rotation or resize is not reflected until a new instance is made.
 */
package com.draralor.vitaphone.views.wheel;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素），用来按屏幕大小换算滚轮的文字大小
 */
public class ScreenSize {

    private int width;

    private int height;

    public ScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /** 屏幕宽度，像素 */
    public int getWidth() {
        return width;
    }

    /** 屏幕高度，像素 */
    public int getHeight() {
        return height;
    }
}
