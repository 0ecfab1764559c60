/*
 * Stand-in for SlideMenu (com.aretha.slidemenu), which no registry serves: a ViewGroup whose first
 * child is the content, the second the primary menu (at the left) and the third, if any, the
 * secondary menu (at the right). Opening a menu slides the content aside by the menu's width and
 * shows the menu beside it, with a shadow at the content's edge; a tap on the content closes it.
 */
package com.aretha.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideMenu extends ViewGroup {
    private static final int STATE_CLOSED = 0;
    private static final int STATE_PRIMARY = 1;
    private static final int STATE_SECONDARY = 2;

    private final Paint shadowPaint = new Paint();
    private int primaryShadowWidth;
    private int secondaryShadowWidth;
    private int state = STATE_CLOSED;
    /** Offset of the content: positive when the primary menu shows, negative for the secondary. */
    private int offset;
    private ValueAnimator animator;

    public SlideMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setPrimaryShadowWidth(int width) {
        primaryShadowWidth = width;
        invalidate();
    }

    public void setSecondaryShadowWidth(int width) {
        secondaryShadowWidth = width;
        invalidate();
    }

    /** Whether a menu is open. */
    public boolean isShowing() {
        return state != STATE_CLOSED;
    }

    /** Closes the open menu, or opens the primary (secondary) menu when none is open. */
    public void toggleMenu(boolean secondary, boolean animate) {
        if (isShowing()) {
            dismissMenu(animate);
        } else if (getChildAt(secondary ? 2 : 1) != null) {
            state = secondary ? STATE_SECONDARY : STATE_PRIMARY;
            moveContent(animate);
        }
    }

    public void dismissMenu(boolean animate) {
        if (state != STATE_CLOSED) {
            state = STATE_CLOSED;
            moveContent(animate);
        }
    }

    private int targetOffset() {
        if (state == STATE_PRIMARY) {
            return getChildAt(1).getMeasuredWidth();
        }
        if (state == STATE_SECONDARY) {
            return -getChildAt(2).getMeasuredWidth();
        }
        return 0;
    }

    private void moveContent(boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        int target = targetOffset();
        if (!animate || target == offset) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.measure(exactWidth, exactHeight);
            } else {
                // A menu takes the width its layout asks for, at most the whole width.
                LayoutParams lp = child.getLayoutParams();
                int menuWidth = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, width), MeasureSpec.EXACTLY)
                        : lp.width == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                        : exactWidth;
                child.measure(menuWidth, exactHeight);
            }
        }
        setMeasuredDimension(width, height);
        if (animator == null || !animator.isRunning()) {
            offset = targetOffset();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(offset, 0, offset + width, height);
            } else if (i == 1) {
                child.layout(0, 0, child.getMeasuredWidth(), height);
                child.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            } else if (i == 2) {
                child.layout(width - child.getMeasuredWidth(), 0, width, height);
                child.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Menus first, then the content above them, then the shadow at the content's edge.
        for (int i = getChildCount() - 1; i >= 1; i--) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                drawChild(canvas, getChildAt(i), getDrawingTime());
            }
        }
        if (getChildCount() > 0) {
            drawChild(canvas, getChildAt(0), getDrawingTime());
        }
        int shadow = offset > 0 ? primaryShadowWidth : offset < 0 ? secondaryShadowWidth : 0;
        if (shadow > 0) {
            int edge = offset > 0 ? offset : getWidth() + offset;
            int from = offset > 0 ? edge - shadow : edge + shadow;
            shadowPaint.setShader(new LinearGradient(from, 0, edge, 0, 0x00000000, 0x44000000, Shader.TileMode.CLAMP));
            canvas.drawRect(Math.min(from, edge), 0, Math.max(from, edge), getHeight(), shadowPaint);
        }
    }

    /**
     * Touches here only close an open menu and no drag opens or moves one, unlike SlideMenu, where
     * the content follows the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a menu is open, a touch on the content closes it instead of reaching the content.
        return isShowing() && isOnContent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowing() && isOnContent(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismissMenu(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnContent(MotionEvent event) {
        return offset > 0 ? event.getX() >= offset : event.getX() < getWidth() + offset;
    }
}
