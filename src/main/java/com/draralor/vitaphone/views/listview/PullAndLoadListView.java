/*
 * Adds load-more to the pull-to-refresh list. It registers itself as its own scroll listener. When
 * the last row comes into view in a list that does not fit on one screen, it shows a loading
 * footer and calls OnLoadMoreListener.onLoadMore once. loadingMore blocks further requests until
 * onLoadMoreComplete clears it and removes the footer.
 */
package com.draralor.vitaphone.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * 下拉刷新并且滑到底部自动加载更多的 ListView：最后一行出现时回调
 * OnLoadMoreListener.onLoadMore，数据回来后调用 onLoadMoreComplete
 */
public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener loadMoreListener;

    private LinearLayout footerView;

    /**
     * True from the moment a load is requested until onLoadMoreComplete; while it is set, onScroll
     * asks for nothing.
     */
    private boolean loadingMore = false;

    public PullAndLoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.pull_list_loading_more);
        footerView.addView(text);
        // ListView keeps a single scroll listener, so a later setOnScrollListener call would
        // replace this class and load-more would stop firing.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** 加载完成，去掉底部的加载提示 */
    public void onLoadMoreComplete() {
        loadingMore = false;
        removeFooterView(footerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Asks for more once the last row comes into view while the list is taller than the screen,
     * and not again until onLoadMoreComplete.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row is already visible, the list fits on screen and reaching its end does not
        // count as scrolling to the bottom.
        if (loadMoreListener == null || loadingMore || visibleItemCount == totalItemCount) {
            return;
        }
        // For example, a first visible row of 10 with 8 rows visible and 18 in total reaches the
        // end and triggers one load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            // Passing false makes the footer unselectable, so it cannot be clicked like a data
            // row.
            addFooterView(footerView, null, false);
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
