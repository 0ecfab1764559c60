/*
 * A ListView that always measures tall enough to show every row, so it can sit inside a ScrollView
 * that does the scrolling instead; as a result, every row is laid out at once.
 */
package com.draralor.vitaphone.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Description: <br>
 *     处理scrollview和ListView的滑动冲突视图，列表按全部行的高度显示
 */
public class MyListView extends ListView {
    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same trick as views/MyGridView: AT_MOST with the largest size a MeasureSpec holds makes
        // the list measure the full height of all its rows instead of scrolling internally.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the width spec from the parent is passed through
        // unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
