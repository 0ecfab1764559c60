/*
 * Draws a scrolling waveform with the same erase-ahead scheme as AbWaveByEraseView, but with
 * integer pixel steps. Samples wait in a blocking queue. A DrawThread started from surfaceCreated
 * takes them in batches of pointsPerBatch. Before each batch it clears the batch width plus
 * gapOffset ahead of scrollX, then draws joined one-pixel steps and wraps to x=0 past the right
 * edge. toY maps the full data range onto the full view height, clamped to stay inside it, with no
 * density or centring band.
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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravitec.app.support.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TestWave1 extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = TestWave1.class.getSimpleName();

    /**
     * Unbounded queue drained only by the draw thread.
     */
    BlockingQueue<Integer> dataQueue;
    protected int maxData = 4096;
    protected int minData = 0;
    private int centerY = 0;
    private SurfaceHolder holder;
    private Paint paint;
    private Canvas canvas;
    private Rect frame;
    private int width;
    private int height;

    private float scale = 1;

    protected int gapOffset = 30;     // 两个波形之间的间隔宽度
    protected int pointsPerBatch = 10; // 每批绘制的点数

    private int scrollX = 0;
    /**
     * Initial pen y in pixels.
     */
    private int lastY = 2048;
    /**
     * One pixel per sample, fixed.
     */
    private int stepWidth = 1;
    private DrawThread drawThread;
    private volatile boolean running = false;
    private Context context;

    public TestWave1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private float scaleValue(float value) {
        return (value - centerY) * scale +centerY;
    }

    /**
     * Linear map with clamping. With height 400 and range 0..4096 at scale 1: value 1024 gives
     * 300, value 0 gives 400 clamped to 380, and value 4096 gives 0 raised to 10.
     */
    private int toY(int val) {
        int minY = 10;
        int y = (int) (height - height * 1f / (maxData - minData) * (scaleValue(val) - minData));
        if (y >= height * 0.95f) {
            y = (int) (height * 0.95f);
        }
        if (y < 10) {
            y = minY;
        }
        return y;
    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Integer midpoint, 2048 for the default range; setMaxData and setMinData do not update
        // it.
        centerY = (maxData - minData) /2;

        dataQueue = new LinkedBlockingQueue<>();
    }

    private void drawNextSegment() {
        Rect waveFrame;
        int floatDrawX = scrollX;
        // E.g. 10 * 1 + 30 = 40 pixels cleared per batch.
        int visibleWidth = pointsPerBatch * stepWidth + gapOffset;
        // 擦除即将绘制的区域及其前方的间隔，超出右边界时分两段擦除
        if (floatDrawX + visibleWidth > width - 1) {
            // Wrapped case: with width 500 and scrollX 480 this clears 480..500, then 0..20 below.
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

        waveFrame = new Rect(scrollX, 0, scrollX + (pointsPerBatch * stepWidth), height);
        Canvas waveCanvas = holder.lockCanvas(waveFrame);
        // scrollX advances per sample here, so after the loop it already marks where the next
        // batch starts.
        for (int i = 0; i < pointsPerBatch; i++) {
            int newVal = getFromQueue();
            int newY = toY(newVal);
            if (waveCanvas != null) {
                waveCanvas.drawLine(scrollX, lastY, scrollX + stepWidth, newY, paint);
            }
            scrollX += stepWidth;
            lastY = newY;
            // Past the right edge the pen returns to x=0.
            if (scrollX > width - 1) {
                scrollX = 0;
            }
        }

        if (waveCanvas != null) {
            holder.unlockCanvasAndPost(waveCanvas);
        }

    }

    /**
     * When frame is still null, lockCanvas locks the whole surface.
     */
    private void clearFrame() {
        Canvas canvas = holder.lockCanvas(frame);
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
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
        // The whole surface is locked once only to read its frame, from which width and height
        // come before drawing starts.
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            frame = surfaceHolder.getSurfaceFrame();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        Log.i(TAG, "left:" + frame.left + ",top:" + frame.top + ",right:" + frame.right + ",bottom:" + frame.bottom);
        width = frame.right - frame.left;
        height = frame.bottom - frame.top;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stop();
    }

    /**
     * Wipes the surface and starts a new draw thread; scrollX and lastY keep their previous
     * values.
     */
    public void start() {
        clearFrame();
        drawThread = new DrawThread();
        running = true;
        drawThread.start();
    }

    /**
     * Clears the flag; the thread exits at its next loop check and is not joined.
     */
    public void stop() {
        running = false;
        if (drawThread != null) {
            DrawThread tmp = drawThread;
            DrawThread.yield();
            drawThread = null;
        }
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setMinData(int minData) {
        this.minData = minData;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Checks the queue size on each pass and draws only once a full batch is waiting. After each
     * batch it sleeps 4 ms, and it stops when running is false.
     */
    private class DrawThread extends Thread {
        @Override
        public void run() {
            while (running) {
                int count = getQueueSize();
                Logger.info(TAG, "count = " + count);
                if (count < pointsPerBatch) {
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
