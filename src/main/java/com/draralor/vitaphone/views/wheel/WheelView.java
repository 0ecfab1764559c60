/*
 * A vertical wheel picker drawn entirely in onDraw. The adapter supplies the item texts,
 * currentItem is drawn in the middle band, and neighbouring rows sit above and below it, shifted
 * by scrollOffset while a drag is in progress. Touch moves build up in scrollOffset, and each
 * whole row becomes a step call; step goes through setCurrentItem, so every index change reaches
 * the listeners. Row height, and through it the measured height, comes from the public size fields
 * unless itemHeight is set, and changes to those fields show only at the next layout and draw.
 */
package com.draralor.vitaphone.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动，从一组选项中选出中间那一项
 */
public class WheelView extends View {

    /** 普通项的文字大小，像素 */
    public int textSize = 24;

    /** 选中项（中间一行）的文字大小，像素；0 表示与 textSize 相同 */
    public int selectedTextSize;

    /** 每一行的高度，像素；0 表示按文字大小计算 */
    public int itemHeight;

    private ArrayWheelAdapter<?> adapter;

    /**
     * The rows the measured height makes room for; onDraw also paints one extra row past each
     * edge.
     */
    private int visibleItems = 5;

    /**
     * When true, indexes wrap past either end instead of stopping there.
     */
    private boolean cyclic;

    /**
     * The index of the middle row. With no items, setCurrentItem stores any value unclamped.
     */
    private int currentItem;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private Paint paint;

    /** 拖动中尚未换行的偏移，像素 */
    private float scrollOffset;

    /**
     * The Y of the previous touch event, so each move adds only the new distance.
     */
    private float lastY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the items and drops any unfinished drag offset; the listeners are not told, even
     * when the index is clamped.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // A shorter list (e.g. February after a 31-day month) keeps the index inside the new range.
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Changes the measured height, so a relayout is requested as well as a redraw.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are clamped otherwise. The change
     * listeners hear of every real change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count > 0) {
            if (cyclic) {
                // Always lands in 0 to count-1; for example, with 12 items -1 becomes 11 and 13
                // becomes 1.
                index = ((index % count) + count) % count;
            } else {
                // For example, with 12 items an index of 20 becomes 11 and -3 becomes 0.
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        // Returning early for an unchanged index means the listeners never get an old value equal
        // to the new one.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getSelectedSize() {
        return selectedTextSize > 0 ? selectedTextSize : textSize;
    }

    private int getRowHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Half again the larger text size; for example, textSize 24 and selectedTextSize 30 give
        // 45 px rows. Never below 1 px, which keeps the row-by-row loops in onTouchEvent from
        // running without end.
        return Math.max(1, Math.max(textSize, getSelectedSize()) * 3 / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 45 px rows with 5 visible items give 225 px plus padding, before the
        // parent's spec has its say.
        int height = getRowHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int rowHeight = getRowHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // 中间选中行的上下两条线
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(2);
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, paint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, paint);
        if (count == 0) {
            return;
        }

        // With 5 visible items half is 3, so rows -3 to 3 are drawn; the outer pair lies past the
        // edge at rest and slides in during a drag.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // A positive scrollOffset moves every row down, bringing earlier items toward the
            // middle band.
            float rowCenter = centerY + i * rowHeight + scrollOffset;
            if (i == 0) {
                paint.setTextSize(getSelectedSize());
                paint.setColor(Color.BLACK);
            } else {
                paint.setTextSize(textSize);
                paint.setColor(0xFF999999);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent moves the baseline so the glyphs are
            // centred on rowCenter rather than sitting on it.
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    /**
     * Dragging down shows earlier items and dragging up later ones; every full row dragged moves
     * the selection by one, and on release a drag of more than half a row counts as one more.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or empty, touches fall back to View's default handling and are not handled
        // as a drag.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int rowHeight = getRowHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scrollOffset += event.getY() - lastY;
            lastY = event.getY();
            // Each full row dragged down selects the previous item and gives back one row of
            // offset; for example, 45 px rows and a 100 px offset step twice and leave 10 px. When
            // step returns false at a non-cyclic end, the loop stops.
            while (scrollOffset >= rowHeight && step(-1)) {
                scrollOffset -= rowHeight;
            }
            while (scrollOffset <= -rowHeight && step(1)) {
                scrollOffset += rowHeight;
            }
            // At either end of a non-cyclic wheel the drag goes no further.
            scrollOffset = Math.max(-rowHeight, Math.min(scrollOffset, rowHeight));
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // For example, with 45 px rows a 30 px leftover drag selects one more item, while a 20
            // px one snaps back.
            if (scrollOffset > rowHeight / 2f) {
                step(-1);
            } else if (scrollOffset < -rowHeight / 2f) {
                step(1);
            }
            scrollOffset = 0;
            invalidate();
            break;
        default:
            break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Moves the selection by delta; false when a non-cyclic wheel is already at that end. */
    private boolean step(int delta) {
        int target = currentItem + delta;
        // A cyclic wheel always steps, because setCurrentItem wraps the target into range.
        if (!cyclic && (target < 0 || target >= getItemsCount())) {
            return false;
        }
        setCurrentItem(target);
        return true;
    }
}
