/*
 * Draws a fixed four-colour horizontal bar with a round marker that shows where the value from
 * setValue falls between a styled minimum and maximum. The range attributes are read once in the
 * constructor. setValue only stores the number and asks for a redraw; onDraw then maps it to a
 * fraction of the padded width.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.R;

/**
 * 结果状态条：一条从绿到红的分段横条，在当前值的位置画一个标记。
 * 横条的取值范围由属性 tsv_minValue、tsv_maxValue 给出（默认 0 到 100）。
 */
public class TempStatusView extends View {

    /** Segment colours from the low end to the high end. */
    private static final int[] SEGMENT_COLORS = {0xFF0DE915, 0xFFFFC600, 0xFFFB5A00, 0xFFF90D00};

    private Paint paint;

    private float minValue = 0;

    private float maxValue = 100;

    /**
     * Stored unclamped; onDraw limits it to the range when placing the marker.
     */
    private float tempValue;

    public TempStatusView(Context context) {
        this(context, null);
    }

    public TempStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TempStatusView);
        minValue = a.getFloat(R.styleable.TempStatusView_tsv_minValue, minValue);
        maxValue = a.getFloat(R.styleable.TempStatusView_tsv_maxValue, maxValue);
        a.recycle();
        // The marker starts at the low end until setValue is called.
        tempValue = minValue;
    }

    /**
     * Values outside the range put the marker at the nearer end of the bar.
     */
    public void setValue(float value) {
        tempValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp of height unless the parent's spec decides otherwise; the width is
        // whatever the parent offers.
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // An 8dp bar and a 10dp-radius marker, centred in the view's height.
        float density = getResources().getDisplayMetrics().density;
        float markerRadius = 10 * density;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float barTop = centerY - 4 * density;
        float barBottom = centerY + 4 * density;
        // The four colours share the padded width equally, whatever the value range.
        float segmentWidth = (right - left) / SEGMENT_COLORS.length;

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < SEGMENT_COLORS.length; i++) {
            paint.setColor(SEGMENT_COLORS[i]);
            canvas.drawRect(left + i * segmentWidth, barTop, left + (i + 1) * segmentWidth, barBottom, paint);
        }

        // The fraction of the range; for example, a range of 35 to 42 and a value of 38.5 give 3.5
        // / 7 = 0.5, the middle of the bar. An empty or inverted range puts the marker at the left
        // end.
        float fraction = maxValue > minValue ? (tempValue - minValue) / (maxValue - minValue) : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        float x = left + fraction * (right - left);
        // Kept one radius in from each edge so the whole circle stays visible; a value at the
        // minimum sits 10dp in from the left, not on the edge.
        x = Math.max(left + markerRadius, Math.min(x, right - markerRadius));
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, centerY, markerRadius, paint);
        // A second pass over the same circle draws a dark ring around the white fill, with a
        // stroke one third of the radius.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(markerRadius / 3f);
        paint.setColor(0xFF4E525E);
        canvas.drawCircle(x, centerY, markerRadius, paint);
    }
}
