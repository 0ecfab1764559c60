/*
 * Stand-in for PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves as a
 * jar or aar: the pull-to-refresh ListView. The ListView carries a loading row as its first
 * (header) row, so item positions count from 1, and a loading row at its end (footer).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private ProgressBar headerLoading;
    private ProgressBar footerLoading;
    private boolean downOver;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are not passed on, so XML attributes meant for the ListView are not applied,
        // unlike PullToRefresh, which builds its ListView with them.
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        headerLoading = new ProgressBar(context);
        footerLoading = new ProgressBar(context);
        list.addHeaderView(loadingRow(context, headerLoading), null, false);
        list.addFooterView(loadingRow(context, footerLoading), null, false);
        return list;
    }

    private static View loadingRow(Context context, ProgressBar progress) {
        FrameLayout row = new FrameLayout(context);
        progress.setVisibility(View.GONE);
        row.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return row;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    /** Marks that the end of the data is reached: a pull from the end starts no refresh then. */
    public void setIsDownOver(boolean downOver) {
        this.downOver = downOver;
    }

    @Override
    protected boolean canPullFromEnd() {
        return !downOver;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        (fromStart ? headerLoading : footerLoading).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReset() {
        headerLoading.setVisibility(View.GONE);
        footerLoading.setVisibility(View.GONE);
    }
}
