/*
 * Draws the static backdrop for a waveform: a white fill, a fine dashed grid, a coarser solid grid
 * and a red square pulse used as a scale marker. Grid spacing comes from the measured view height
 * divided by maxData, so the grids and the pulse resize with the view. onMeasure stores the size
 * that onDraw reads. setScale changes the pulse height and requests a redraw.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bravitec.app.support.Logger;

/**
 * <br/>
 * 说明：波形背景<br/>
 */
public class WaveBgView extends View {
    public static final String TAG = WaveBgView.class.getSimpleName();
    private Paint dashPaint;

    private int maxData = 4096;

    private int minData = 0;

    private Context context;

    private Paint gridPaint;

    private int centerOffset = 0;

    private int viewWidth;

    private int viewHeight;


    public WaveBgView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * 波形缩放比例
     */
    private volatile float scale = 1.0f;

    private float scaleY(float y) {
        Logger.info(TAG, "calScaleY scale = " + scale);
        return scale * y;
    }

    private void initPaints() {
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xfffe8b8b);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xfffe8b8b);
        centerOffset = (maxData - minData) / 2;
    }

    private void drawDashedGrid(Canvas canvas) {
        // 垂直虚线
        float gridStepWidth = viewHeight * 1.0f / maxData * 80.0f;
        // The dashed step is 80 data units in pixels. With viewHeight 1024 and maxData 4096 it is
        // 20 px, so a 1000 px wide view gets 50 vertical lines at x = 0, 20, ..., 980, with the
        // first on the left edge.
        for (int i = 0; i < viewWidth / gridStepWidth; i++) {
            drawDashLine(canvas, gridStepWidth * i, 0, gridStepWidth * i, viewHeight);
        }

        // 水平虚线
        for (int i = 0; i < viewHeight / gridStepWidth; i++) {
            drawDashLine(canvas, 0, gridStepWidth * i, viewWidth, gridStepWidth * i);
        }
    }


    /**
     * Each call builds a fresh two-point path and a 2 px on, 2 px off dash effect, then sets that
     * effect on the shared dashPaint before stroking.
     */
    private void drawDashLine(Canvas canvas, float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        DashPathEffect effects = new DashPathEffect(new float[]{2, 2}, 1);
        dashPaint.setPathEffect(effects);
        canvas.drawPath(path, dashPaint);
    }

    private float mapY(float desY) {
        return desY;
    }

    private void drawSolidGrid(Canvas canvas) {
        // The solid step is 400 data units, five times the dashed step. With a 1024 px height and
        // maxData 4096 it is 100 px, so every fifth dashed line coincides with a solid one.
        float gridStepWidth = viewHeight * 1.0f / maxData * 400.0f;
        for (int i = 0; i < viewWidth / gridStepWidth; i++) {
            canvas.drawLine(gridStepWidth * i, 0, gridStepWidth * i, viewHeight, gridPaint);
        }

        for (int i = 0; i < viewHeight / gridStepWidth; i++) {
            canvas.drawLine(0, gridStepWidth * i, viewWidth, gridStepWidth * i, gridPaint);
        }
    }

    /**
     * Draws a square pulse one solid cell wide and, at scale 1, one cell tall. It has a baseline
     * stub, a rise, a flat top, a fall and another stub, each a third of a cell wide.
     */
    private void drawWaveMarker(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        paint.setColor(Color.RED);

        float solidGridStepWidth = viewHeight * 1.0f / maxData * 400.0f;
        float stepWidth = viewHeight * 1.0f / maxData * 400.0f;

        // startY counts whole solid cells to mid-height, truncated. For example, 1024 / 100 / 2 =
        // 5.12 gives 5, so the baseline lies on the grid line at y = 500 rather than at the exact
        // centre.
        int startY = (int) (viewHeight / solidGridStepWidth / 2);
        int hInterval = (int) (stepWidth / 3);
        int startX = (int) (stepWidth / 5);

        canvas.drawLine(startX, mapY(startY * solidGridStepWidth), startX + hInterval,
                mapY(startY * solidGridStepWidth), paint);

        // Subtracting moves upward on screen. At scale 1 the top sits one cell (400 data units)
        // above the baseline, at y = 400 in the example; scale 2 doubles that height.
        float yValue = startY * solidGridStepWidth - scaleY(stepWidth);
        canvas.drawLine(startX + hInterval, mapY(yValue),
                startX + hInterval, mapY(startY * solidGridStepWidth), paint);

        canvas.drawLine(startX + hInterval, mapY(yValue),
                startX + hInterval * 2, mapY(yValue), paint);
        canvas.drawLine(startX + hInterval * 2, mapY(yValue),
                startX + hInterval * 2, mapY(startY * solidGridStepWidth), paint);

        canvas.drawLine(startX + hInterval * 2, mapY(startY * solidGridStepWidth),
                startX + hInterval * 3, mapY(startY * solidGridStepWidth), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.info(TAG, "onDraw scale = " + scale);
        canvas.drawColor(Color.WHITE);

        drawDashedGrid(canvas);
        drawSolidGrid(canvas);
        drawWaveMarker(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setMinData(int minData) {
        this.minData = minData;
    }

    /**
     * scale is volatile, and postInvalidate lets this be called from a thread other than the UI
     * thread.
     */
    public void setScale(float scaleRate) {
        this.scale = scaleRate;
        Logger.info(TAG, "setScale scale = " + scale);
        postInvalidate();
    }

}
