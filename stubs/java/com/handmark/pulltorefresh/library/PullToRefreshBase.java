/*
 * Stand-in for PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves as a
 * jar or aar: the base of the pull-to-refresh views, a vertical LinearLayout holding the
 * refreshable view. A refresh starts when the user pulls the refreshable view down at its start or
 * up at its end (as the Mode permits), or from code with setRefreshing(); the listener is then
 * called, and onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Where a pull may start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END;
        }
    }

    /** Told when a pull from the start (down) or from the end (up) starts a refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean overScrollEnabled = true;
    private boolean refreshing;
    private boolean pulling;
    private boolean pullFromStart;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as ptrMode are not read, so the mode starts as PULL_FROM_START and
     * changes only through setMode, unlike PullToRefresh, which reads them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its start, so a pull down may start a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its end, so a pull up may start a refresh. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows the loading indicator at the start or the end. */
    protected abstract void onRefreshing(boolean fromStart);

    /** Hides the loading indicators. */
    protected abstract void onReset();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode != null ? mode : Mode.DISABLED;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Kept for the callers; this stand-in starts refreshes from touch pulls only, never from flings. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from code: from the start when the mode permits it, else from the end. */
    public final void setRefreshing() {
        if (mode.permitsPullFromStart()) {
            startRefresh(true);
        } else if (mode.permitsPullFromEnd()) {
            startRefresh(false);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            onReset();
        }
    }

    /** Whether a pull from the end may start a refresh now. */
    protected boolean canPullFromEnd() {
        return true;
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        onRefreshing(fromStart);
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            pulling = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulling = true;
                    pullFromStart = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && canPullFromEnd() && isReadyForPullEnd()) {
                    pulling = true;
                    pullFromStart = false;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            float distance = Math.abs(event.getY() - initialY);
            if (action == MotionEvent.ACTION_UP && distance >= pullDistance) {
                startRefresh(pullFromStart);
            }
        }
        return true;
    }
}
