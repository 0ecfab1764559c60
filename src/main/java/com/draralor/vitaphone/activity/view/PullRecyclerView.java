/*
 * Pull-to-refresh container whose content is a RecyclerView built from the same context and
 * attributes. Layout manager and adapter calls are passed straight to the inherited contentView.
 */
package com.draralor.vitaphone.activity.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 封装下拉刷新的RecyclerView
 */
public class PullRecyclerView extends PullToRefreshView<RecyclerView> {

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        contentView.setLayoutManager(layout);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        contentView.setAdapter(adapter);
    }
}
