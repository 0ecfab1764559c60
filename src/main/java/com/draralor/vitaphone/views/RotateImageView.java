/*
 * Draws a bitmap spinning about the view's center. start posts a Runnable that adds 5 degrees
 * every 10 ms and redraws; onDraw rotates the canvas by the current angle before drawing;
 * onMeasure sizes the view and sets the pivot.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RotateImageView extends View {
    private Bitmap image;
    private Point center;
    private int rotation;
    private boolean running;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        center = new Point();
        // Read without a namespace; 0 means the attribute is absent, which leaves image null so
        // start does nothing.
        int imgId = attrs.getAttributeResourceValue(null, "image", 0);
        if (imgId != 0) {
            Resources r = getResources();
            image = BitmapFactory.decodeResource(r, imgId);
        }
    }

    public void start() {
        // running stops a second start from posting a second task, which would double the speed.
        if (image != null && !running) {
            handler.post(rotateTask);
            running = true;
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(rotateTask);
    }

    /**
     * Created on the constructing thread, so the task runs on that thread's Looper.
     */
    private Handler handler = new Handler();
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Example: 355 + 5 = 360 wraps to 0, so one full turn takes 72 steps.
            rotation += 5;
            rotation = rotation % 360;
            invalidate(new Rect(0, 0, image.getWidth(), image.getHeight()));
            // 间隔执行
            handler.postDelayed(rotateTask, 10);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            // 旋转Canvas
            canvas.rotate(rotation, center.x, center.y);
            // 绘制位图
            canvas.drawBitmap(image, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        // Exact specs are honored; any other mode uses the bitmap's size, or 0 with no bitmap.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (image != null) ? image.getWidth() : 0;
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (image != null) ? image.getHeight() : 0;
        }

        setMeasuredDimension(width, height);

        // The pivot is half the measured size; for example, a 100 by 60 view rotates about (50,
        // 30).
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2;
    }

    /**
     * Remeasures so the size and pivot match the new bitmap.
     */
    public void setBitmap(Bitmap i) {
        image = i;
        // 刷新布局
        requestLayout();
    }
}
