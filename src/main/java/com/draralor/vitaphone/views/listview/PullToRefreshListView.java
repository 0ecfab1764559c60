/*
 * Turns a ListView into a pull-to-refresh list using a header hidden by a negative top padding.
 * onTouchEvent follows the finger from the moment the list is at its top and opens the header by
 * half the pull distance. It moves through the idle, pull, release and refreshing states, and
 * lifting in the release state starts a refresh through OnRefreshListener.onRefresh. The header
 * stays open until onRefreshComplete returns everything to idle.
 */
package com.draralor.vitaphone.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;

/**
 * 下拉刷新的 ListView：列表在顶部时向下拉过头部高度再松开，回调 OnRefreshListener.onRefresh，
 * 数据回来后调用 onRefreshComplete 收起头部
 */
public class PullToRefreshListView extends ListView {

    /**
     * Idle means closed; pull means open but short of headerHeight; release means open at least
     * that far; refreshing means waiting for onRefreshComplete.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private OnRefreshListener refreshListener;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;

    private int state = STATE_IDLE;
    /**
     * The finger's Y where the pull began, or -1 while the gesture has not yet reached the top of
     * the list.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        initHeader(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        // 50dp, used both as the header's row height and as the pull distance needed to reach the
        // release state.
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setText(R.string.pull_list_pull_to_refresh);
        headerView.addView(headerProgress);
        // The text row fixes the header's height, so the top padding alone decides how much shows.
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerView.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                headerHeight));
        // Hidden above the first row until pulled down.
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** 刷新完成，收起头部 */
    public void onRefreshComplete() {
        // Also used to close the header after a short pull or a push back up, so it resets all
        // header state, not only after a refresh.
        state = STATE_IDLE;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pull_list_pull_to_refresh);
        headerView.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only a touch that starts with the first row visible can begin a pull at once;
            // otherwise the move branch takes it up once the top is reached.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // While refreshing, moves skip the header logic and go straight to ListView's own
            // scrolling.
            if (state == STATE_REFRESHING) {
                break;
            }
            if (downY < 0 && getFirstVisiblePosition() == 0) {
                // The list reached its top during this gesture; the pull starts from here.
                downY = ev.getY();
            }
            if (downY >= 0) {
                // Half the finger travel, so the header follows at a damped pace.
                int pull = (int) ((ev.getY() - downY) / 2);
                if (pull > 0) {
                    headerView.setPadding(0, pull - headerHeight, 0, 0);
                    state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    headerText.setText(state == STATE_RELEASE ? R.string.pull_list_release_to_refresh
                            : R.string.pull_list_pull_to_refresh);
                    // Keeps the list at its first row while the header grows, so the header stays
                    // in view.
                    setSelection(0);
                    // Consuming the move stops ListView from scrolling the rows while the header
                    // is being pulled.
                    return true;
                } else if (state != STATE_IDLE) {
                    // Pushed back above the start point: the header hides again.
                    onRefreshComplete();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            downY = -1;
            // Only the release state leads to a refresh. The header is pinned fully open and the
            // listener is called once; later pulls are ignored until onRefreshComplete.
            if (state == STATE_RELEASE) {
                state = STATE_REFRESHING;
                headerView.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(R.string.pull_list_refreshing);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else if (state == STATE_PULL) {
                // A pull short of headerHeight closes the header without refreshing.
                onRefreshComplete();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
