/*
 * Renders a scrolling waveform on a transparent SurfaceView in sweep style, where new samples
 * overwrite the old trace from left to right and wrap to the left edge. Producers call addData to
 * queue values. A background DrawThread waits until a full batch is queued, clears a strip just
 * ahead of the cursor and draws the batch as connected segments. Surface callbacks read the
 * surface size, start drawing when the surface is created and stop it when it is destroyed.
 * cursorX and lastY carry the trace position from one batch to the next.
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

public class WaveByEraseView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = WaveByEraseView.class.getSimpleName();
    /**
     * 最大数据点
     */
    protected int maxData;

    /**
     * 最小数据点
     */
    protected int minData;

    /**
     * 数据更新时偏移量
     */
    protected int eraseGap;
    /**
     * 批次点数
     */
    protected int batchSize;

    private SurfaceHolder holder;
    private Paint wavePaint;
    /**
     * This is the data value about which scaling is applied; initView sets it to the middle of the
     * range, 2048 for 0..4096.
     */
    private float pivot;

    private Canvas surfaceCanvas;
    private Rect surfaceFrame;

    private float scale;

    private int cursorX;
    private int surfaceWidth;
    private int surfaceHeight;

    private float lastY;
    private float stepX;

    private int getQueueSize() {
        return dataQueue.size();
    }

    private float scaleValue(float value) {
        return (value - pivot) * scale + pivot;
    }

    /**
     * Scales the sample about pivot, then maps minData..maxData onto surfaceHeight..0 so that
     * larger values sit higher. With height 800, pivot 2048 and scale 2, a value of 2560 scales to
     * 3072 and lands at 800 - 600 = 200. The result is then held between 10 px from the top and
     * 95% of the height.
     */
    private float toScreenY(int value) {
        // 转化成view中的坐标值
        float py = surfaceHeight - surfaceHeight * 1.0f / (maxData - minData) * (scaleValue(value) - minData);

        // 波值越小，波峰越趋向于底部，出现波形显示不全的问题
        // 这里是判断波形绘制范围, 超出范围拉回波形
        if (py >= surfaceHeight * 0.95f) { // 下限 95%
            py = (int) (surfaceHeight * 0.95f);
        }
        if (py < 10) { // 上限 10 像素
            py = 10;
        }

        return py;
    }

    private volatile boolean running = false;

    /**
     * Producers add through addData and drawBatch takes from it. The queue has no practical
     * capacity limit, so put does not make producers wait.
     */
    BlockingQueue<Integer> dataQueue;

    public WaveByEraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxData = 4096;
        minData = 0;
        pivot = 0;
        scale = 1.0f;
        eraseGap = 30;
        batchSize = 10;

        cursorX = 0;
        lastY = pivot;
        stepX = 1.2f;

        initView();
    }

    private void enqueue(int data) {
        try {
            dataQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        holder = getHolder();
        holder.addCallback(this);
        wavePaint = new Paint();
        wavePaint.setColor(Color.BLACK);
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(2);
        //置于surface上面
        setZOrderOnTop(true);
        //画布背景透明
        holder.setFormat(PixelFormat.TRANSLUCENT);

        pivot = (maxData - minData) / 2;
        lastY = pivot;

        dataQueue = new LinkedBlockingQueue<Integer>();

    }

    /**
     * 批次绘制
     */
    private void drawBatch()  {
        // 批次擦除方案
        // 批次宽度
        int batchW = (int) (batchSize * stepX);

        // 1. 擦除点
        int eraseRight = cursorX + batchW + eraseGap;

        // Clears the batch width plus eraseGap ahead of the cursor, so the old trace is gone
        // before new points cover it. A strip running past the right edge is split in two. With
        // width 1030, cursor 1000 and a 15 px batch, eraseRight is 1045, so columns 1000..1030 and
        // 0..15 are cleared under separate locks.
        if (eraseRight > surfaceWidth - 1) { // 超出画布宽度
            // 1.1 画布右边部分擦除
            Rect eraseRect0 = new Rect(cursorX, 0, surfaceWidth, surfaceHeight);
            Canvas canvas0 = holder.lockCanvas(eraseRect0);

            if (canvas0 != null) {
                canvas0.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas0);
            }

            // 1.2 画布左边部分擦除
            Rect eraseRect1 = new Rect(0, 0, eraseRight - surfaceWidth,
                    surfaceHeight);
            Canvas canvas1 = holder.lockCanvas(eraseRect1);
            if (canvas1 != null) {
                canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas1);
            }
        } else {
            Rect eraseRect = new Rect(cursorX, 0,
                    eraseRight, surfaceHeight);
            Canvas canvas0 = holder.lockCanvas(eraseRect);
            if (canvas0 != null) {
                canvas0.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                holder.unlockCanvasAndPost(canvas0);
            }
        }

        // 2. 画批次点
        Canvas canvas = null;
        Rect batchRect = new Rect(cursorX, 0,
                cursorX + (int) (batchSize * stepX), surfaceHeight);
        canvas = holder.lockCanvas(batchRect);

        float x = cursorX;
        // Each point draws a segment from the previous y to the new one, stepX apart, and lastY
        // carries over between batches so the trace stays connected. Samples are taken even when
        // the canvas is null, so values are consumed while the surface is unavailable.
        for (int i = 0; i < batchSize; i++) {
            int dy = getFromQueue();
            float y = toScreenY(dy);
            if (canvas != null)
                canvas.drawLine(x, lastY, x + stepX, y, wavePaint);
            lastY = y;
            x += stepX;
            // 翻转
            if (x > surfaceWidth - 1) {
                // Wraps to the left edge once x passes the last column. The next segment then
                // starts at x = 0 from the old lastY.
                x = 0;
            }
        }
        cursorX = (int) NetworkUtils.round(x, 0);

        if (canvas != null)
            holder.unlockCanvasAndPost(canvas);
    }

    private int getFromQueue() {
        int temp = 0;
        try {
            temp = dataQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Clears the surface and launches a new DrawThread. running is set before start so that the
     * loop body runs.
     */
    public void startWave() {
        clearWave();
        drawThread = new DrawThread();
        running = true;
        drawThread.start();

        cursorX = 0;
    }

    public void addData(int data) {
        enqueue(data);
    }

    /**
     * Clearing running ends the draw loop after its current pass. The method does not wait for the
     * thread, and Thread.yield only hints the calling thread.
     */
    public void stopWave() {
        running = false;
        if (drawThread != null) {
            DrawThread.yield();
            drawThread = null;
        }
    }

    public void clearWave() {
        Canvas canvas = holder.lockCanvas(surfaceFrame);
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
        cursorX = 0;
        lastY = pivot;
    }

    public void setMaxData(int maxData) {
        this.maxData = maxData;
    }

    public void setMinData(int minData) {
        this.minData = minData;
    }

    public void setScale(float scaleRate) {
        this.scale = scaleRate;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    public void setWaveLineWidth(float width) {
        wavePaint.setStrokeWidth(width);
    }

    private class DrawThread extends Thread {

        @Override
        public void run() {
            // Polls every 1 ms until at least batchSize values are queued, then draws one batch
            // and pauses 2 ms. Any backlog is drained one batch per pass.
            while (running) {
                int batchSizeCount = getQueueSize();
                if (batchSizeCount < batchSize) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                drawBatch();
                /*暂停时间*/
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private DrawThread drawThread;
    private Context context;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Re-reads the surface frame on each change, so surfaceWidth and surfaceHeight track the
        // bounds used for erasing, wrapping and y mapping.
        surfaceCanvas = holder.lockCanvas();
        Logger.info(TAG, "left:" + surfaceFrame.left + ",top:" + surfaceFrame.top + ",right:" + surfaceFrame.right + ",bottom:" + surfaceFrame.bottom);
        if (surfaceCanvas != null) {
            surfaceFrame = holder.getSurfaceFrame();
            holder.unlockCanvasAndPost(surfaceCanvas);
        }
        surfaceWidth = surfaceFrame.right - surfaceFrame.left;
        surfaceHeight = surfaceFrame.bottom - surfaceFrame.top;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Locks once to read the surface frame, derives the size, fixes stepX at 1.5 px per sample
        // and starts drawing. step is computed only for the log line.
        surfaceCanvas = holder.lockCanvas();
        if (surfaceCanvas != null) {
            surfaceFrame = holder.getSurfaceFrame();
            holder.unlockCanvasAndPost(surfaceCanvas);
        }
        Logger.info(TAG, "left:"+surfaceFrame.left+",top:"+surfaceFrame.top
            +",right:"+surfaceFrame.right+",bottom:"+surfaceFrame.bottom);
        surfaceWidth = surfaceFrame.right - surfaceFrame.left;
        surfaceHeight = surfaceFrame.bottom - surfaceFrame.top;

        float unitGap1 = surfaceHeight * 1.0f / maxData;
        float step = unitGap1 * 100 * 4;
        stepX = 1.5f;
        stepX = (float) NetworkUtils.round(stepX, 1);
        Logger.info(TAG, "步幅：" + step);
        startWave();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceDestroyed");
        stopWave();
    }

}
