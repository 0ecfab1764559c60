/*
 * Lays out a pull-to-refresh list as a vertical LinearLayout that stacks a header, a RecyclerView
 * built by the subclass, and a footer added after inflation, and shows each part by shifting the
 * header's top margin. onInterceptTouchEvent records the finger's Y and asks shouldInterceptScroll
 * whether the list is at an edge, which also fixes pullDirection for the gesture. Intercepted
 * moves then go through onTouchEvent to onHeaderPull or onFooterPull, which both move the shared
 * header margin. On release, the margin decides whether to call startRefreshing or onLoadMore, or
 * to snap back to -headerHeight. While either is running, dispatchTouchEvent swallows touches
 * until finishLoadMore resets the footer, unless scrolling during refresh has been enabled.
 */
package com.draralor.vitaphone.activity.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralor.vitaphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PullToRefreshView<T extends RecyclerView> extends LinearLayout {

    private static final int PULL_DIRECTION_UP = 0;
    private static final int PULL_DIRECTION_DOWN = 1;

    /**
     * Header and footer states share this numbering; headerState and footerState are compared
     * against these values independently.
     */
    private static final int STATE_PULL_TO_REFRESH = 2;
    private static final int STATE_RELEASE_TO_REFRESH = 3;
    private static final int STATE_REFRESHING = 4;
    /**
     * Shares the value 4 with STATE_REFRESHING.
     */
    private static final int STATE_LOAD_MORE = 4;

    protected T contentView;

    /**
     * Measured header height; a top margin of -headerHeight hides the header, 0 shows all of it,
     * and values below -headerHeight push the content up to reveal the footer.
     */
    private int headerHeight;
    private View headerView;

    private int footerHeight;
    private View footerView;
    private ImageView arrowImage;
    private TextView headerTitle;
    private TextView headerUpdatedAt;
    private ProgressBar headerProgress;
    private TextView footerText;
    private ProgressBar footerProgress;
    private LayoutInflater inflater;
    private int headerState;
    private int footerState;
    private int lastY;
    /**
     * Set only when shouldInterceptScroll accepts a move, and kept after the gesture ends;
     * onTouchEvent and updateHeaderMargin read it to tell a header pull from a footer pull.
     */
    private int pullDirection;
    private boolean scrollWhileRefreshing = false;
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;

    private OnRefreshListener refreshListener;


    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    /**
     * Formats the current time with a new SimpleDateFormat on each call, using the default locale.
     */
    public static final String formatDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    /**
     * Measures a view that has not yet been laid out, so its natural height can be read at init
     * time.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height in the layout params is used exactly; MATCH_PARENT or
        // WRAP_CONTENT fall back to an unspecified height, so the view reports its content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(
                    0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Decides whether a move starts a header or footer pull, and records the direction when it
     * does. Moves of 20 px or less either way are ignored, as are all moves while a refresh or
     * load is active.
     */
    private boolean shouldInterceptScroll(int deltaY) {


        if (headerState == STATE_REFRESHING || footerState == STATE_LOAD_MORE)
            return false;

        if (deltaY >= -20 && deltaY <= 20)
            return false;

        if (contentView == null)
            return false;

        if (deltaY > 0) {
            View child = contentView.getChildAt(0);
            if (child != null) {
                if (isAtTop() && child.getTop() == 0) {
                    pullDirection = PULL_DIRECTION_DOWN;
                    return true;
                } else {
                    int top = child.getTop();
                    int padding = contentView.getPaddingTop();
                    // Also accepts a first child sitting within 8 px of the list's top padding,
                    // e.g. padding 10 and top 4 gives |4 - 10| = 6, which is close enough to start
                    // pulling down.
                    if (isAtTop() && (Math.abs(top - padding) <= 8)) {
                        pullDirection = PULL_DIRECTION_DOWN;
                        return true;
                    }
                }
            }
        } else if (deltaY < 0) {
            View child = contentView.getChildAt(contentView.getChildCount() - 1);
            if (child != null) {
                // A pull up starts only when the last child ends inside this view's height and the
                // last visible position is the adapter's final item.
                if (child.getBottom() <= getHeight() && isAtBottom()) {
                    pullDirection = PULL_DIRECTION_UP;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the header margin and switches the label once the margin crosses 0. With headerHeight
     * 100, reaching 0 from -100 takes about 334 px of finger travel, because each move is scaled
     * by 0.3.
     */
    private void onHeaderPull(int deltaY) {
        int topMargin = updateHeaderMargin(deltaY);
        // The state check keeps the release label and arrow animation from restarting on every
        // move while the margin stays at or above 0.
        if ((topMargin >= 0) && headerState != STATE_RELEASE_TO_REFRESH) {
            headerTitle.setText(R.string.pull_to_refresh_release_label);
            headerUpdatedAt.setVisibility(VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateUpAnimation);
            headerState = STATE_RELEASE_TO_REFRESH;
        } else if (topMargin < 0 && topMargin > -headerHeight) {
            arrowImage.clearAnimation();
            arrowImage.startAnimation(rotateUpAnimation);
            headerTitle.setText(R.string.pull_to_refresh_pull_label);
            headerState = STATE_PULL_TO_REFRESH;
        }
    }

    /**
     * Builds the arrow animations and then the children in order, so the header is added before
     * the content view and sits above it; the footer comes later, from onFinishInflate.
     */
    private void initView(Context context, AttributeSet attrs) {
        rotateUpAnimation =
                new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation =
                new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f, RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(getContext());
        initHeader();
        contentView = createRecyclerView(context, attrs);
        contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(contentView);
    }

    /**
     * Reuses the header margin to show the footer: release is reached at |topMargin| >=
     * headerHeight + footerHeight. With header 100 and footer 60, the margin must go from -100 to
     * -160, which is 200 px of upward travel.
     */
    private void onFooterPull(int deltaY) {
        int topMargin = updateHeaderMargin(deltaY);
        if (Math.abs(topMargin) >= (headerHeight + footerHeight)
                && footerState != STATE_RELEASE_TO_REFRESH) {
            footerText.setText(R.string.pull_to_refresh_footer_release_label);

            footerState = STATE_RELEASE_TO_REFRESH;
        } else if (Math.abs(topMargin) < (headerHeight + footerHeight)) {
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);

            footerState = STATE_PULL_TO_REFRESH;
        }
    }

    /**
     * Adds 0.3 of the finger delta to the header margin, e.g. -100 + 50 * 0.3 = -85, and returns
     * the resulting margin.
     */
    private int updateHeaderMargin(int deltaY) {
        LayoutParams headerLayoutParams = (LayoutParams) headerView.getLayoutParams();
        float newTopMargin = headerLayoutParams.topMargin + deltaY * 0.3f;
        // During a footer pull, downward moves are dropped once the margin is back within
        // headerHeight of zero, so reversing the finger cannot lower the header past its hidden
        // position.
        if (deltaY > 0 && pullDirection == PULL_DIRECTION_UP) {
            if (Math.abs(headerLayoutParams.topMargin) <= headerHeight)
                return headerLayoutParams.topMargin;
        } else if (deltaY < 0 && pullDirection == PULL_DIRECTION_DOWN) {
            if (Math.abs(headerLayoutParams.topMargin) >= headerHeight)
                return headerLayoutParams.topMargin;
        }
        headerLayoutParams.topMargin = (int) newTopMargin;
        headerView.setLayoutParams(headerLayoutParams);
        invalidate();

        return headerLayoutParams.topMargin;
    }

    private void initHeader() {
        headerView = inflater.inflate(R.layout.refresh_header, this, false);
        arrowImage = (ImageView) headerView
                .findViewById(R.id.pull_to_refresh_image);

        headerTitle = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_text);

        headerUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

        headerProgress = (ProgressBar) headerView
                .findViewById(R.id.pull_to_refresh_progress);
        headerUpdatedAt.setText(String.format(
                getResources().getString(R.string.last_update_time), formatDate("MM-dd HH:mm")));
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // The negative margin places the header just above the visible area, so it starts hidden.
        params.topMargin = -headerHeight;

        addView(headerView, params);

    }

    /**
     * Called from onFinishInflate, after the constructor has added the header and content view, so
     * the footer ends up last in the stack.
     */
    private void initFooter() {
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);

        footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);

        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);

        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, params);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView
                .getLayoutParams()).topMargin;
    }

    private void onLoadMore() {
        footerState = STATE_LOAD_MORE;
        // A margin of -(headerHeight + footerHeight) shifts everything up by the footer's height,
        // keeping the footer visible while its progress bar shows.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerText.setVisibility(GONE);
        footerProgress.setVisibility(VISIBLE);
        if (refreshListener != null)
            refreshListener.onLoadMore(this);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams layoutParams = (LayoutParams) headerView
                .getLayoutParams();
        layoutParams.topMargin = topMargin;
        headerView.setLayoutParams(layoutParams);
        invalidate();
    }

    protected abstract T createRecyclerView(Context context, AttributeSet attrs);

    /**
     * Both edge checks cast the layout manager to LinearLayoutManager; any other manager type
     * throws ClassCastException.
     */
    boolean isAtTop() {
        return ((LinearLayoutManager) contentView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    boolean isAtBottom() {
        return ((LinearLayoutManager) contentView.getLayoutManager()).findLastVisibleItemPosition() == (contentView.getAdapter().getItemCount() - 1);
    }

    /**
     * Pins the header fully open and swaps the arrow for the progress bar before notifying the
     * listener; headerState stays STATE_REFRESHING, so touches stay blocked while it holds.
     */
    public void startRefreshing() {
        headerState = STATE_REFRESHING;
        setHeaderTopMargin(0);
        arrowImage.setVisibility(GONE);
        arrowImage.clearAnimation();
        arrowImage.setImageDrawable(null);
        headerProgress.setVisibility(VISIBLE);
        headerTitle
                .setText(R.string.pull_to_refresh_refreshing_label);
        if (refreshListener != null)
            refreshListener.onRefresh(this);
    }


    /**
     * Hides the footer again, restores its label and state so pulls can resume, then scrolls to
     * the last adapter item.
     */
    public void finishLoadMore() {
        setHeaderTopMargin(-headerHeight);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerText.setVisibility(VISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerState = STATE_PULL_TO_REFRESH;
        if (contentView != null)
            contentView.scrollToPosition(contentView.getAdapter().getItemCount() - 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Returning true without calling super consumes the event, so neither this view
                // nor the list sees any touch during refresh or loading; otherwise the case falls
                // through to normal dispatch.
                if (!this.scrollWhileRefreshing && (headerState == STATE_REFRESHING || footerState == STATE_LOAD_MORE)) {
                    isDispatch = true;
                    break;
                }
            default:
                isDispatch = super.dispatchTouchEvent(ev);
        }
        return isDispatch;
    }

    public void showNoMoreData() {
        footerText.setText(R.string.no_more_data);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used, so deltas are not thrown off as the header margin moves
        // this view's content.
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;
                if (shouldInterceptScroll(deltaY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();

                // On release, a header that is fully shown (margin >= 0) starts a refresh; any
                // smaller pull snaps back to hidden.
                if (canPullDown && pullDirection == PULL_DIRECTION_DOWN) {
                    if (topMargin >= 0) {
                        startRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }

                } else if (canPullUp && pullDirection == PULL_DIRECTION_UP) {
                    if (Math.abs(topMargin) >= (headerHeight + footerHeight)) {
                        onLoadMore();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;
                if (canPullDown && pullDirection == PULL_DIRECTION_DOWN) {
                    onHeaderPull(deltaY);
                } else if (canPullUp && pullDirection == PULL_DIRECTION_UP) {
                    onFooterPull(deltaY);
                }
                // lastY advances on every move, so each delta is the distance since the previous
                // event, not since the touch went down.
                lastY = y;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    /**
     * When true, dispatchTouchEvent stops blocking touches during refresh and load.
     */
    public void setCanScrollAtRereshing(boolean canScroll) {
        this.scrollWhileRefreshing = canScroll;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshView view);

        void onLoadMore(PullToRefreshView view);
    }
}
