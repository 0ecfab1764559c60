/*
 * Draws red horizontal bars stacked upward from the bottom. The count comes from value / 400. The
 * view's height is split into ten bar slots, each followed by an equal gap above it, so at most
 * ten bars fit.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HrBarView extends View {
    private static final String logTag = HrBarView.class.getSimpleName();

    private int width;
    private int height;

    private int barCount;
    private int barHeight;
    private int barSlots;

    private Paint barPaint = new Paint();

    public HrBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xffff0000);
        barSlots = 10;
    }

    private float computeBarY(int index) {
        // Each bar has a slot of two heights, a bar plus a gap. Example: height 200 gives a
        // barHeight of 10. Bar 0 spans 190–200 and bar 1 spans 170–180.
        return height - (index * 2 + 1) * barHeight;
    }

    private void drawBars(Canvas canvas) {
        for (int i = 0; i < barCount; i++) {
            canvas.drawRect(0, computeBarY(i), width, computeBarY(i) + barHeight, barPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are read from the canvas on every draw, so bar geometry follows the current
        // canvas.
        width = canvas.getWidth();
        height = canvas.getHeight();
        // Integer division. A height under 20 gives a barHeight of 0, so no bar is visible.
        barHeight = height / (barSlots * 2);

        drawBars(canvas);
    }

    public void setValue(int value) {
        // Integer division. For example, 1250 gives 3 bars. Counts above ten place bars at
        // negative y, off the top of the canvas.
        barCount = value / 400;
        postInvalidate();
    }
}
