/*
 * Draws a temperature chart. A scale on the left has one grid line for each whole degree from 35
 * to 42, and when readings are present an orange line joins them with a dot at each reading.
 * loadSampleData is the only setter of the readings here. Each onDraw recomputes the plot area
 * from the view size and places every reading through valueToY.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 显示体温趋势图的视图类：纵轴为 35 到 42 ℃ 的刻度，按顺序把各点连成折线。 */
public class TemptureTrendView extends View {

    /** 刻度最低、最高温度 */
    private static final float SCALE_MIN = 35f;
    private static final float SCALE_MAX = 42f;

    private Paint paint;

    private float density;

    /**
     * Null until loadSampleData runs; until then only the axes and scale are drawn.
     */
    private List<Float> temperatures;

    public TemptureTrendView(Context context) {
        this(context, null);
    }

    public TemptureTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets seven fixed readings, in ℃, without requesting a redraw; they appear at the next draw.
     */
    public void loadSampleData() {
        temperatures = new ArrayList<>();
        temperatures.add(36.5f);
        temperatures.add(36.8f);
        temperatures.add(37.2f);
        temperatures.add(36.9f);
        temperatures.add(37.6f);
        temperatures.add(36.7f);
        temperatures.add(36.4f);
    }

    private float valueToY(float value, float top, float bottom) {
        float clamped = Math.max(SCALE_MIN, Math.min(SCALE_MAX, value));
        // Maps a reading onto the plot height, with 35 at the bottom and 42 at the top; for
        // example, 36.5 lies 1.5 / 7 of the way up. Readings outside the scale are pinned to its
        // edge line.
        return bottom - (clamped - SCALE_MIN) / (SCALE_MAX - SCALE_MIN) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fixed margins in dp: 40 on the left leave room for the scale numbers, and 20 at the top
        // leave room for the unit label.
        float left = 40 * density;
        float top = 20 * density;
        float right = getWidth() - 10 * density;
        float bottom = getHeight() - 20 * density;

        // 刻度和网格线，每 1 ℃ 一条
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeWidth(1);
        // Runs from 35 through 42, eight lines in all; each label is moved 4dp down so it sits
        // about centred on its line.
        for (int t = (int) SCALE_MIN; t <= SCALE_MAX; t++) {
            float y = valueToY(t, top, bottom);
            paint.setColor(0x33000000);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(0xB24E525E);
            canvas.drawText(String.valueOf(t), left - 6 * density, y + 4 * density, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("℃", left + 4 * density, top - 6 * density, paint);
        paint.setColor(Color.BLACK);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        if (temperatures == null || temperatures.isEmpty()) {
            return;
        }
        // The points are spread evenly across the width, one slot per reading.
        float step = (right - left) / temperatures.size();
        Path path = new Path();
        for (int i = 0; i < temperatures.size(); i++) {
            // Each point sits in the middle of its slot; for example, 7 readings across 700 px
            // give 100 px slots and points at 50, 150, … 650 px from the left edge.
            float x = left + step * (i + 0.5f);
            float y = valueToY(temperatures.get(i), top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFB5A00);
        canvas.drawPath(path, paint);
        // Dots are drawn after the line in the same orange so they cover the joints.
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < temperatures.size(); i++) {
            canvas.drawCircle(left + step * (i + 0.5f), valueToY(temperatures.get(i), top, bottom),
                    4 * density, paint);
        }
    }
}
