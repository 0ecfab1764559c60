/*
 * Draws the paper behind a wave trace: a white fill, a fine dashed grid at one density unit, a
 * solid grid at five units, and optionally a calibration step marker whose height follows the gain
 * scale. onMeasure records the width and height that both grids span. The setters change the
 * marker flag and scale, then request a redraw with postInvalidate, which may be called from any
 * thread.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.util.NetworkUtils;
import com.bravitec.app.support.Logger;

public class AbWaveBgView extends View {

    public static final String TAG        = AbWaveBgView.class.getSimpleName();

    private Context            context;
    private Paint              solidPaint;
    private Paint              dashPaint;
    private int                viewWidth;
    private int                viewHeight;
    private int                maxData    = 4096;
    private int                minData    = 0;
    private boolean            drawScale;
    /**
     * Gain factor for the marker. It is volatile because setScale may be called away from the UI
     * thread while onDraw reads it.
     */
    private volatile  float              scale      = 1;

    public AbWaveBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private float scaleIt(float data) {
        return data * scale;
    }

    private void initPaints() {
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xfffe8b8b);
        solidPaint = new Paint();
        solidPaint.setAntiAlias(true);
        solidPaint.setColor(0xfffe8b8b);
        drawScale = false;
    }

    /** 绘制虚线网格 */
    private void drawDashedGrid(Canvas canvas) {
        // Spacing is one density unit, read from NetworkUtils.getDensity; for example, density 3
        // over a 1080 pixel width gives 360 vertical lines.
        float dp = NetworkUtils.getDensity(context) * 1.0f;
        for (int i = 0; i < viewWidth / dp; i++) {
            drawDashedLine(canvas, i * dp, 0, i * dp, viewHeight);
        }
        for (int i = 0; i < viewHeight / dp; i++) {
            drawDashedLine(canvas, 0, i * dp, viewWidth, i * dp);
        }
    }

    /** 绘制虚线 */
    private void drawDashedLine(Canvas canvas, float startX, float startY,
            float stopX, float stopY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        // The dash pattern is 2 pixels on and 2 off, starting 1 pixel into the pattern.
        PathEffect effects = new DashPathEffect(new float[] { 2f, 2f }, 1);
        dashPaint.setPathEffect(effects);
        canvas.drawPath(path, dashPaint);
    }

    /** 绘制实心网格 */
    private void drawSolidGrid(Canvas canvas) {
        // Five density units per cell, so every fifth dashed line is drawn over by a solid one.
        float dp = NetworkUtils.getDensity(context) * 5.0f;
        for (int i = 0; i < viewWidth / dp; i++) {
            canvas.drawLine(i * dp, 0, i * dp, viewHeight, solidPaint);
        }
        for (int i = 0; i < viewHeight / dp; i++) {
            canvas.drawLine(0, i * dp, viewWidth, i * dp, solidPaint);
        }
    }

    /** 绘制标尺 */
    private void drawMarker(Canvas canvas) {
        Paint markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeWidth(4f);
        markerPaint.setColor(0xffff0000);
        // Draws a square pulse from five segments: a flat piece at the baseline, a rise to the top
        // edge, a flat top, a fall, and another flat piece. Each is one_sc wide, and the whole
        // pulse is shifted right by one_sc_x. The baseline is scaleIt(2 * dp) while the top stays
        // at 0, so the pulse height is 2 * dp * scale. Example: density 3 gives dp 15, one_sc 5
        // and one_sc_x 3, and at scale 2 the baseline sits at y 60.
        float dp = NetworkUtils.getDensity(context) * 5.0f;
        int one_sc = (int) (dp / 3.0f);
        int one_sc_x = (int) (dp / 5.0f);

        canvas.drawLine(0 + one_sc_x, scaleIt(2 * dp), one_sc
                + one_sc_x,
                scaleIt(2 * dp), markerPaint);
        canvas.drawLine(one_sc + one_sc_x, identityIt(0), one_sc + one_sc_x,
                scaleIt(2 * dp), markerPaint);
        canvas.drawLine(one_sc + one_sc_x, identityIt(0), 2 * one_sc + one_sc_x,
                identityIt(0), markerPaint);
        canvas.drawLine(2 * one_sc + one_sc_x, identityIt(0), 2 * one_sc
                + one_sc_x,
                scaleIt(2 * dp), markerPaint);
        canvas.drawLine(2 * one_sc + one_sc_x, scaleIt(2 * dp), 3
                * one_sc + one_sc_x,
                scaleIt(2 * dp), markerPaint);
    }

    private float identityIt(float value) {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills white first so the grids land on an opaque background. Dashed lines go down before
        // solid ones, so the solid grid ends up on top.
        canvas.drawColor(Color.WHITE);

        drawDashedGrid(canvas);
        drawSolidGrid(canvas);

        if (drawScale) {
            drawMarker(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the spec sizes as given, whatever the measure mode, and keeps them for the grid
        // loops.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setIsDrawScale(boolean is) {
        drawScale = is;
        postInvalidate();
    }

    public void setMaxData(int data) {
        maxData = data;
    }

    public void setMinData(int data) {
        minData = data;
    }

    public void setScale(float value) {

        scale = value;

        Logger.info(TAG, "setScale scale = " + value);
        postInvalidate();
    }
}
