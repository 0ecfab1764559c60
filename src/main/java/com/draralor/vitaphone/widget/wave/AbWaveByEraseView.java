/*
 * Draws a scrolling waveform on a SurfaceView by overwriting the old trace instead of scrolling
 * it. Callers push integer samples through addData into an unbounded blocking queue.
 * surfaceCreated fixes the surface size and pixel step, then starts a RenderThread. That thread
 * pulls samples in batches of pointsPerBatch and draws each batch as joined line segments from
 * scrollX to the right. A strip ahead of each batch is cleared first, so a gap runs in front of
 * the new trace, and drawing wraps to x=0 at the right edge. scrollX and lastY carry the pen
 * position from one batch to the next, and clear resets both.
 */
package com.draralor.vitaphone.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draralor.vitaphone.util.NetworkUtils;
import com.bravitec.app.support.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AbWaveByEraseView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = AbWaveByEraseView.class.getSimpleName();

    private SurfaceHolder holder;
    private Paint paint;
    private Rect frame;
    private int width;
    private int height;

    /**
     * Filled by addData from any thread and drained only by the render thread; being unbounded,
     * put never waits for space.
     */
    private BlockingQueue<Integer> dataQueue;

    protected int maxData = 4096;
    protected int minData = 0;
    /**
     * Midpoint of the data range, computed once in init (4096 and 0 give 2048); setMaxData and
     * setMinData do not recompute it.
     */
    private float centerY = 0;

    /**
     * Gain applied around centerY by scaleValue.
     */
    private float scale = 1;

    protected int margin = 60;     // 两个波形之间的间隔点数
    protected int pointsPerBatch = 10; // 每批绘制的点数

    /**
     * X pixel where the next batch starts; drawNextSegment advances it, and start and clear reset
     * it to 0.
     */
    private int scrollX = 0;
    /**
     * Y of the last drawn point, so each new segment starts where the previous one ended, even
     * across batches.
     */
    private float lastY = 0;
    /**
     * Horizontal pixels per sample; replaced in surfaceCreated from computeStep.
     */
    private float stepWidth = 1.2f;
    private RenderThread renderThread;
    private volatile boolean running = false;
    private Context context;
    private int sampleRate = 500;
    public AbWaveByEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Stretches the distance from centerY by scale, e.g. centerY 2048, scale 2, value 2148 gives
     * 2248.
     */
    private float scaleValue(float value) {
        return (value - centerY) * scale +centerY;
    }

    /**
     * When width equals this.width, as in surfaceCreated, this reduces to density * 25 /
     * sampleRate, e.g. 3 * 25 / 500 = 0.15 px per sample; a NumberFormatException leaves the step
     * at 1.
     */
    private float computeStep(Context context, float width) {
        float step = 1;
        try {
            float density = NetworkUtils.getDensity(context);
            step = width /( (this.width / density / 25f) * sampleRate);
        } catch (NumberFormatException e) {
        }
        return step;
    }
    /**
     * Maps a sample into a band of (range / 400 * 10) * density pixels centred in the view. E.g.
     * range 4096, density 3 gives 307.2 px; with height 600, scale 1 and val 2048 this is 153.6 +
     * 146.4 = 300, mid-height.
     */
    private float toWaveY(int val) {
        float minHeight = (maxData - minData) * 1f / 400f * 10f;   //实际满格值
        float density = NetworkUtils.getDensity(context);
        minHeight *= density;
        return minHeight - minHeight * 1f / (maxData - minData) * (scaleValue(val) - minData) - (minHeight - height) / 2f;
    }

    /**
     * An interrupt while putting is printed and the sample is dropped.
     */
    private void enqueue(int data) {
        try {
            dataQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * While true, drawNextSegment returns at once and samples stay queued.
     */
    private boolean paused = false;
    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Integer division, so an odd range rounds down.
        centerY = (maxData - minData) /2;
        lastY = centerY;
        dataQueue = new LinkedBlockingQueue<>();
    }

    private void drawNextSegment() {
        if (paused) return;
        int floatDrawX = scrollX;
        // Pixel width of one batch plus the gap, e.g. 10 * 1.2 = 12, plus 60 = 72.
        int visibleWidth = (int)(pointsPerBatch * stepWidth) + margin;
        // 擦除即将绘制的区域及其前方的间隔，超出右边界时分两段擦除
        if (floatDrawX + visibleWidth > width - 1) {
            // Wrapped case: with width 1000, scrollX 960 and visibleWidth 72, this clears
            // 960..1000 here and 0..32 below.
            Rect clipRect = new Rect(floatDrawX, 0, width, height);
            Canvas canvas = holder.lockCanvas(clipRect);
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas);
            }
            Rect clipRect1 = new Rect(0, 0, floatDrawX + visibleWidth - width, height);
            Canvas canvas1 = holder.lockCanvas(clipRect1);
            if (canvas1 != null) {
                canvas1.drawColor(0, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas1);
            }
        } else {
            Rect clipRect = new Rect(floatDrawX, 0, floatDrawX + visibleWidth, height);
            Canvas canvas = holder.lockCanvas(clipRect);
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas);
            }
        }

        // Locks only the strip this batch will draw into.
        Rect waveFrame = new Rect(scrollX, 0, scrollX + (int)(pointsPerBatch * stepWidth), height);
        Canvas waveCanvas = holder.lockCanvas(waveFrame);
        // Float accumulator, so fractional step widths add up within the batch before scrollX is
        // set again.
        float tStepX = scrollX;
        for (int i = 0; i < pointsPerBatch; i++) {
            // take can block, but the render thread calls this only after seeing at least
            // pointsPerBatch samples queued.
            int newVal = getFromQueue();
            float newY = toWaveY(newVal);
            if (waveCanvas != null) {
                waveCanvas.drawLine(tStepX, lastY, tStepX + stepWidth, newY, paint);
            }
            tStepX += stepWidth;
            lastY = newY;
            if (tStepX > width - 1) {
                tStepX = 0;
            }
        }
        // Turns the float pen position back into the int start of the next batch.
        scrollX = (int)NetworkUtils.round(tStepX, 0);
        if (waveCanvas != null) {
            holder.unlockCanvasAndPost(waveCanvas);
        }

    }

    private int getFromQueue() {
        int val = 0;
        try {
            // On interrupt the sample becomes 0.
            val = dataQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return val;
    }

    private int getQueueSize() {
        return dataQueue.size();
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            frame = surfaceHolder.getSurfaceFrame();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        Logger.info(TAG, "left:" + frame.left + ",top:" + frame.top + ",right:" + frame.right + ",bottom:" + frame.bottom);
        width = frame.right - frame.left;
        height = frame.bottom - frame.top;
        stepWidth = computeStep(context, width);
        Logger.info(TAG, "步幅1：" + stepWidth);
        stepWidth = (float)NetworkUtils.round(stepWidth, 1);
        Logger.info(TAG, "步幅2：" + stepWidth);
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.info(TAG, "surfaceDestroyed");
        stop();
    }

    /**
     * running is set before the thread starts, so its loop condition holds on the first pass.
     */
    public void start() {
        clear();
        renderThread = new RenderThread();
        running = true;
        renderThread.start();
        scrollX = 0;
    }

    public void addData(int data) {
        enqueue(data);
    }

    /**
     * Only clears the flag; the render thread leaves its loop at the next check and is not joined.
     */
    public void stop() {
        running = false;
        if (renderThread != null) {
            Thread.yield();
            renderThread = null;
        }
    }

    /**
     * Wipes the surface frame and puts the pen back at the left edge and centre value.
     */
    public void clear() {
        Canvas canvas = holder.lockCanvas(frame);
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
        scrollX = 0;
        lastY = centerY;
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setMinData(int minData) {
        this.minData = minData;
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWaveColor(int color) {
        paint.setColor(color);

    }

    public void setWaveLineWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * Polls every 8 ms until a full batch is queued, draws it, then sleeps 4 ms, and repeats until
     * running is false.
     */
    private class RenderThread extends Thread {
        @Override
        public void run() {
            while (running) {
                int size = getQueueSize();
                if (size < pointsPerBatch) {
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                drawNextSegment();

                try {
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
