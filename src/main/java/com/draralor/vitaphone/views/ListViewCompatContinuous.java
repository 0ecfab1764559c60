/*
 * Passes every touch event of a gesture to the SlideLayout of the row where the gesture started,
 * so that row can slide while the list keeps its normal touch handling.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.draralor.vitaphone.bean.ContinuousReportList;

public class ListViewCompatContinuous extends ListView {

    private SlideLayout slideView;
    int pressedPosition = 0;

    public ListViewCompatContinuous(Context context) {
        super(context);
    }

    public ListViewCompatContinuous(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompatContinuous(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If a press misses every row, slideView keeps the layout from the previous press, and
        // that layout then gets this gesture's events with position -1.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下的时候获取当前index
                pressedPosition = pointToPosition((int) event.getX(), (int) event.getY());
                if (pressedPosition != -1) {//-1表示点击位置不在Item上
                    // Adapter items must be ContinuousReportList objects, or this cast fails.
                    ContinuousReportList item = (ContinuousReportList) this.getItemAtPosition(pressedPosition);
                    //记录"手指按到的那一项"的SlideView
                    slideView = item.getSlideView();
                }

                break;
        }
        final int action = event.getAction();
        // When the list is disabled, the release still goes to the slide layout so it can finish
        // its gesture. The list's own handling is skipped and the event is reported as not
        // consumed.
        if (action == MotionEvent.ACTION_UP && !isEnabled()) {
            if (slideView != null) {
                slideView.handleTouchEvent(event, pressedPosition);
            }
            return false;
        }

        if (slideView != null) {
            // 向对应的SlideView传递事件
            slideView.handleTouchEvent(event, pressedPosition);
        }

        return super.onTouchEvent(event);
    }


}
