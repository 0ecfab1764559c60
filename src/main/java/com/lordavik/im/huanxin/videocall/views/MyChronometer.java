/*
 * Chronometer that reports every window visibility change to its base class as VISIBLE.
 */
package com.lordavik.im.huanxin.videocall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer{

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The base Chronometer stops updating while its window is hidden; forcing VISIBLE keeps a
        // started timer ticking.
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
