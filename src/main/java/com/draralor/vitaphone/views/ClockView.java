/*
 * Draws an analog clock from bitmaps: a face, hour, minute and second hands, and a center point,
 * all centered in the measured view. startClock posts clockTicker on a Handler. Each second the
 * ticker reads the system time through setCurrentTime, which converts it to hand angles and
 * requests a redraw. stopClock removes it. setCurrentTime is public, so a caller can also show a
 * fixed time while the ticker is stopped.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.util.DateUtil;

import java.util.Calendar;

public class ClockView extends View {
    private static final String logTag = ClockView.class.getSimpleName();

    private float bitmapLeft = 144;
    private float bitmapTop = 158;

    private Bitmap backgroundBitmap;
    private Bitmap secondHand;
    private Bitmap minuteHand;
    private Bitmap hourHand;

    private Bitmap centerBitmap;

    /**
     * Reused every frame: each draw method rotates and translates, draws, then reverses both steps
     * so the matrix does not accumulate transforms.
     */
    private Matrix secondHandMatrix;
    private Matrix minuteHandMatrix;
    private Matrix hourHandMatrix;

    private int viewWidth;
    private int viewHeight;

    /**
     * Created with no Looper argument, so it runs the ticker on the thread that built the view.
     */
    private Handler handler;

    private float secondAngle;
    private float minuteAngle;
    private float hourAngle;

    /**
     * The last time given to setCurrentTime, read by onDraw.
     */
    private long currentTimeMillis;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            bitmapLeft = viewWidth / 2f - backgroundBitmap.getWidth() / 2f;
            bitmapTop = viewHeight / 2f - backgroundBitmap.getHeight() / 2f;
            canvas.drawBitmap(backgroundBitmap, bitmapLeft, bitmapTop, null);
        }
    }

    private void drawHourHand(Canvas canvas) {
        if (hourHand != null) {
            // Pivots on the bitmap's left edge at mid-height, then moves that point to the view
            // center. Angle 0 points right, and clockwise is positive.
            hourHandMatrix.postRotate(hourAngle, 0, hourHand.getHeight() / 2f);
            hourHandMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            canvas.drawBitmap(hourHand, hourHandMatrix, null);

            // Reverse order of the forward steps, which restores the matrix for the next frame.
            hourHandMatrix.postTranslate(viewWidth / 2f * -1, viewHeight / 2f * -1);
            hourHandMatrix.postRotate(hourAngle * -1, 0, hourHand.getHeight() / 2f);
        }
    }

    private void initResources() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_clock);
        hourHand = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_hour);
        minuteHand = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_minute);
        secondHand = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_second);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_middle_point);

        secondHandMatrix = new Matrix();
        minuteHandMatrix = new Matrix();
        hourHandMatrix = new Matrix();

        handler = new Handler();

    }

    private void drawMinuteHand(Canvas canvas) {
        if (minuteHand != null) {
            minuteHandMatrix.postRotate(minuteAngle, 0, minuteHand.getHeight() / 2f);
            minuteHandMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            Paint astroPaint = new Paint();
            canvas.drawBitmap(minuteHand, minuteHandMatrix, astroPaint);

            minuteHandMatrix.postTranslate(viewWidth / 2f * -1, viewHeight / 2f * -1);
            minuteHandMatrix.postRotate(minuteAngle * -1, 0, minuteHand.getHeight() / 2f);
        }
    }

    private void drawSecondHand(Canvas canvas) {
        if (secondHand != null) {
            secondHandMatrix.postRotate(secondAngle, 0, secondHand.getHeight() / 2f);
            secondHandMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            canvas.drawBitmap(secondHand, secondHandMatrix, null);

            secondHandMatrix.postTranslate(viewWidth / 2f * -1, viewHeight / 2f * -1);
            secondHandMatrix.postRotate(secondAngle * -1, 0, secondHand.getHeight() / 2f);
        }
    }

    private void drawCenterPoint(Canvas canvas) {
        if (centerBitmap != null) {
            final float pointLeft = viewWidth / 2f - centerBitmap.getWidth() / 2f;
            final float pointTop = viewHeight / 2f - centerBitmap.getHeight() / 2f;
            canvas.drawBitmap(centerBitmap, pointLeft, pointTop, null);
        }
    }

    /**
     * Reposts itself every 1000 ms until stopClock removes its callbacks.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            setCurrentTime(System.currentTimeMillis());
            handler.postDelayed(clockTicker, 1000);
        }
    };

    /**
     * Posts without delay, so the hands jump to the current time on the next loop pass.
     */
    public void startClock() {
        handler.post(clockTicker);
    }

    public void stopClock() {
        handler.removeCallbacks(clockTicker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        DateUtil.formatDateTime(currentTimeMillis, "HH:mm:ss");
        drawHourHand(canvas);
        drawMinuteHand(canvas);
        drawSecondHand(canvas);
        drawCenterPoint(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as given, whatever the mode; the center derived from them positions
        // every bitmap.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Converts the time to rotation angles, with 270 added so 0 maps to 12 o'clock. Example:
     * 10:15:40 gives an hour angle of 300 + 270 + 7.5 = 577.5, a minute angle of 90 + 270 = 360
     * and a second angle of 240 + 270 = 510. Angles past 360 draw the same as their remainder.
     */
    public void setCurrentTime(long millis) {
        currentTimeMillis = millis;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        // Calendar.HOUR is 0–11, so 22:00 and 10:00 give the same angle.
        int hour = now.get(Calendar.HOUR);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        hourAngle = (hour * 30) + 270;
        hourAngle += ((minute / 60.0f) * 30);

        minuteAngle = minute * 6 + 270;

        secondAngle = second * 6 + 270;

        // Safe to call off the UI thread; the hands change on the next draw.
        postInvalidate();
    }
}
