/*
 * Draws a highlight image (the thumb) under a row of menu items held in a separate view group, and
 * slides it to an item when that item is touched or selected in code. Touch handling, selection
 * and getMenuCount read the container passed to setMenuContainer, and the thumb width is this
 * view's measured width split evenly among that container's children. Selection requests go
 * through a Handler to scrollToItem, which starts a Scroller animation that computeScroll plays
 * out frame by frame. When the selected index changes, the listener is told 400 ms later unless
 * the shared suppressCallback flag is set.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

@SuppressLint("NewApi")
public class ScrollerView extends LinearLayout {
    final static String TAG = ScrollerView.class.getSimpleName();
    private ViewGroup menuContainer;
    private ImageView thumbView;
    private int menuItemWidth;
    private Drawable thumb;
    private ThumbScrollLayout scrollLayout;
    /**
     * Runs delayed selections and delayed listener calls on the thread that created this view.
     */
    private Handler handler = new Handler();
    /**
     * Starts at -1, so the first scrollToItem always counts as a change and may notify the
     * listener.
     */
    private int selectedIndex = -1;
    /**
     * Set by the latest selectMenuItemAfterDelay call and cleared on every touch; scrollToItem
     * reads it when it runs, not when it was posted.
     */
    private boolean suppressCallback = false;
    private OnMenuItemSelectListener menuItemSelectListener;


    public ScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read with a null namespace, so it matches a plain "thumb" attribute in
        // the layout XML; without it no thumb image is set.
        int thumbId = attrs.getAttributeResourceValue(null, "thumb", 0);
        if (thumbId != 0) {
            thumb = getContext().getResources().getDrawable(thumbId);
        }
        scrollLayout = new ThumbScrollLayout(getContext());
        addView(scrollLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        measure(100, 100); //nothing big, just to force the thing to be calculated
    }

    public void showThumb() {
        if (thumbView != null) {
            if (thumbView.getVisibility() != View.VISIBLE) {
                thumbView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void selectMenuItem(int position) {
        selectMenuItem(position, false);
    }

    public void selectMenuItemAfterDelay(final int position,
                                         int delay,
                                         boolean suppressSelectionCallback) {
        // Stored at once, before the delayed scroll runs, so a later call or a touch in between
        // decides whether this selection notifies.
        this.suppressCallback = suppressSelectionCallback;
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (scrollLayout != null) { scrollLayout.scrollToItem(position); }
            }
        }, delay);

    }

    public void selectMenuItem(int position, boolean suppressSelectionCallback) {
        selectMenuItemAfterDelay(position, 0, suppressSelectionCallback);
    }

    public int getMenuCount() {
        return menuContainer.getChildCount();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuContainer != null) {

            int childsCount = menuContainer.getChildCount();

            if (childsCount > 0) {
                // With no children the previous width is kept; for example a 400 px wide view over
                // 4 items gives a 100 px thumb.
                menuItemWidth = getMeasuredWidth() / childsCount;
            }

            Log.i(TAG, "childCount:" + childsCount + ", " + menuItemWidth + "," + getMeasuredWidth());
            LayoutParams thumbLp = (LayoutParams) thumbView.getLayoutParams();
            // The thumb was added with the width menuItemWidth had during construction, so each
            // measure pass resizes it to the current item width.
            thumbLp.width = menuItemWidth;
        }
    }

    public void setMenuContainer(ViewGroup menuContainer) {
        this.menuContainer = menuContainer;
    }

    /**
     * Callback used to notify clients of this widget when an item has been
     * selected.
     */
    public interface OnMenuItemSelectListener {
        /**
         * Callback method to be invoked when a menu item has been selected by a
         * given view.
         *
         * @param position Index of the menu item that was selected.
         */
        void onMenuItemSelected(int position);
    }

    /**
     * Register a callback to be invoked when an item in this Menu has
     * been selected.
     *
     * @param listener Listener of menu item-selection events.
     */
    public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
        this.menuItemSelectListener = listener;
    }

    /**
     * Second-level class, that implement custom touch events.
     */
    private class ThumbScrollLayout extends LinearLayout {

        private Scroller scroller;

        public ThumbScrollLayout(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            scroller = new Scroller(getContext());
            // Builds the shared thumbView of the outer class; it is the only child of this inner
            // layout and moves only by this layout's scroll.
            thumbView = new ImageView(getContext());
            if (thumb != null) {
                thumbView.setBackground(thumb);
            }
            thumbView.setVisibility(View.VISIBLE);
            addView(thumbView,
                    new LayoutParams(menuItemWidth,
                            LayoutParams.MATCH_PARENT));

            invalidate();
            forceLayout();
        }

        void scrollToItem(int itemIndex) {
            // An index past the end is lowered by one and -1 becomes 0, so a touch that hits no
            // item selects the first item.
            if (itemIndex >= menuContainer.getChildCount()) { itemIndex--; }
            if (itemIndex < 0) { itemIndex = 0; }
            int start = getScrollX();
            final View menuItemView = menuContainer.getChildAt(itemIndex);
            int left = menuItemView.getLeft();

            // x position that centers the thumb under the item
            int targetX = (left + (menuItemView.getWidth() - menuItemWidth) / 2);
            // Scrolling to a negative x draws the content further right; when the current scroll
            // is zero or negative the end scroll works out to -targetX, which puts the thumb's
            // left edge at targetX. For example start -60 and targetX 100 give delta -40 and an
            // end scroll of -100.
            int delta = targetX - Math.abs(getScrollX());
            if (start <= 0) {
                delta = -delta;
            }

            int duration = 500;
            // The animation lasts 500 ms and only records positions; computeScroll applies them on
            // each redraw that invalidate triggers.
            scroller.startScroll(getScrollX(), 0, delta, 0, duration);
            invalidate();

            // The listener is not called again for the index already selected, even if the thumb
            // is moved back to it.
            if (itemIndex != selectedIndex) {
                selectedIndex = itemIndex;
                if (!suppressCallback && menuItemSelectListener != null) {
                    final int selected = itemIndex;
                    // The callback waits 400 ms, which falls inside the 500 ms slide.
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            menuItemSelectListener.onMenuItemSelected(selected);
                        }
                    }, 400);
                }
            }
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            // computeScrollOffset returns true while the animation runs, and each invalidate asks
            // for another frame until it ends.
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                scrollTo(x, 0);
                invalidate();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int itemIndex = -1;
            int touchX = (int) ev.getX();
            for (int childIndex = 0; childIndex < menuContainer.getChildCount(); childIndex++) {
                View v = menuContainer.getChildAt(childIndex);
                int left = v.getLeft();
                int right = v.getRight();
                // Both edges are excluded, so a touch exactly on an item's left or right edge
                // matches nothing and ends up on item 0.
                if (touchX > left && touchX < right) {
                    itemIndex = childIndex;
                    break;
                }
            }
            // Down, move and up events all pass through here, so the thumb follows the finger
            // across items during a drag.
            suppressCallback = false;
            showThumb();
            scrollToItem(itemIndex);
            return super.onTouchEvent(ev);
        }

    }


    public void setThumb(int resId) {
        Drawable thumb = getContext().getResources().getDrawable(resId);
        setThumb(thumb);
    }

    public void setThumb(Drawable thumb) {
        // If the thumb view already exists its background changes at once; the constructor always
        // creates it, since the inner layout builds it.
        this.thumb = thumb;
        if (thumbView != null) {
            thumbView.setBackground(this.thumb);
        }
    }
}
