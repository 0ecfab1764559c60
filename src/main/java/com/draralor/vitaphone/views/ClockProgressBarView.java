/*
 * Draws an analog clock face from drawable bitmaps and runs a progress phase first: the hour and
 * minute hands sweep from the 12 o'clock position toward the time recorded at start, while a green
 * arc grows clockwise from the top. startProgress sets up the step count, and the progressAnimator
 * runnable on the view's Handler advances one step every 10 ms, recomputing the angles and
 * invalidating. setResult ends that phase. On success the arc is set to a full circle and
 * clockTicker resets the hands from the wall clock every second. On failure both hand angles go to
 * 0. onDraw paints the background, hands, center point and arc around the center found in
 * onMeasure.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.draralor.vitaphone.R;

import java.util.Calendar;

public class ClockProgressBarView extends View {
    private static final String logTag = ClockProgressBarView.class.getSimpleName();

    /**
     * Overwritten in drawBackground before each use, so these starting values never reach the
     * canvas.
     */
    private float bitmapLeft = 144;
    private float bitmapTop = 158;

    private Bitmap backgroundBitmap;
    private Bitmap secondHand;
    private Bitmap minuteHand;
    private Bitmap hourHand;

    /**
     * Each matrix is reused across frames: a draw method applies a rotation and translation,
     * draws, then applies the inverse steps so the next frame starts from the same state.
     */
    private Matrix secondHandMatrix;
    private Matrix minuteHandMatrix;
    private Matrix hourHandMatrix;

    private int viewWidth;
    private int viewHeight;

    private Bitmap centerBitmap;

    private Handler handler;

    private float secondAngle;
    private float minuteAngle;
    private float hourAngle;

    private Paint progressPaint;
    private RectF arcBounds;

    /**
     * progressSteps is the number of 10 ms ticks in the progress phase, and currentStep runs from
     * 0 up to it. progressSweep is the arc length in degrees.
     */
    private int progressSteps;
    private int currentStep;
    private float progressSweep;
    private long startTimeMillis;

    /**
     * The arc is drawn only while this is 1; nothing in this class changes it.
     */
    private int progressMode = 1;

    private long progressDurationMillis = 0;

    /**
     * Reposts itself every 1000 ms until stopClock removes it.
     */
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            setCurrentTime(System.currentTimeMillis());
            handler.postDelayed(clockTicker, 1000);
        }
    };

    /**
     * Stops reposting once currentStep reaches progressSteps. With the default 2000 ms that is 200
     * steps, roughly two seconds. With 0 steps updateAngles is never reached, so it never divides
     * by zero.
     */
    private Runnable progressAnimator = new Runnable() {
        @Override
        public void run() {
            if (currentStep < progressSteps) {
                currentStep++;
                updateAngles();
                handler.postDelayed(progressAnimator, 10);
            }
        }
    };

    public ClockProgressBarView(Context context, AttributeSet attrs) {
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
            // The pivot is the bitmap's left edge at mid-height, so that end acts as the hand's
            // axle. The translation then moves the axle to the view center. Angle 0 points right,
            // and 270 points up because screen rotation is clockwise.
            hourHandMatrix.postRotate(hourAngle, 0, hourHand.getHeight() / 2f);
            hourHandMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
            canvas.drawBitmap(hourHand, hourHandMatrix, null);

            // Undoes the translation and then the rotation in reverse order. Without this, each
            // redraw would compound onto the previous frame's transform.
            hourHandMatrix.postTranslate(viewWidth / 2f * -1, viewHeight / 2f * -1);
            hourHandMatrix.postRotate(hourAngle * -1, 0, hourHand.getHeight() / 2f);
        }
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

    private void initResources() {
        // decodeResource returns null when a resource cannot be decoded; each draw method checks
        // its bitmap for null.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_clock);
        hourHand = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_hour);
        minuteHand = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_minute);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_middle_point);

        secondHandMatrix = new Matrix();
        minuteHandMatrix = new Matrix();
        hourHandMatrix = new Matrix();
        handler = new Handler();

        // Default length of the progress phase, in milliseconds, unless setProgressWaitTimeMillis
        // is called before startProgress.
        progressDurationMillis = 2000;

        arcBounds = new RectF();
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(4);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xff6da728);
    }

    private void drawCenterPoint(Canvas canvas) {
        if (centerBitmap != null) {
            final float pointLeft = viewWidth / 2f - centerBitmap.getWidth() / 2f;
            final float pointTop = viewHeight / 2f - centerBitmap.getHeight() / 2f;
            canvas.drawBitmap(centerBitmap, pointLeft, pointTop, null);
        }
    }

    /**
     * Scales the target angles of the recorded start time by currentStep / progressSteps, then
     * adds the 270° offset. Example: start 3:30 with 200 steps, at step 100. The hour target is
     * 105, so 52.5 + 270 = 322.5. The minute target is 180, so 90 + 270 = 360. The sweep is 175.
     */
    private void updateAngles() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(startTimeMillis);
        int hour = now.get(Calendar.HOUR);
        int minute = now.get(Calendar.MINUTE);

        // Calendar.HOUR is 0–11. Each hour is 30°, plus a share of 30° for the minutes elapsed.
        hourAngle = (hour * 30) + ((minute / 60.0f) * 30);
        hourAngle = hourAngle / progressSteps * currentStep + 270;

        minuteAngle = minute * 6;
        minuteAngle = minuteAngle / progressSteps * currentStep + 270;

        // Reaches only 350° at the last step; a full 360° is set only by setResult(true).
        progressSweep = currentStep * 350f / progressSteps;

        invalidate();
    }

    private void drawProgressArc(Canvas canvas) {
        if (progressMode == 1 && backgroundBitmap != null) {
            // The arc's square uses the background width for both axes, inset 5 px and centered on
            // the view. It starts at -90°, the top, and sweeps clockwise.
            arcBounds.left = viewWidth / 2f - (backgroundBitmap.getWidth() / 2f - 5);
            arcBounds.top = viewHeight / 2f - (backgroundBitmap.getWidth() / 2f - 5);
            arcBounds.right = viewWidth / 2f + (backgroundBitmap.getWidth() / 2f - 5);
            arcBounds.bottom = viewHeight / 2f + (backgroundBitmap.getWidth() / 2f - 5);
            canvas.drawArc(arcBounds, -90, progressSweep, false, progressPaint);
        }
    }

    private void setCurrentTime(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        int hour = now.get(Calendar.HOUR);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        // Example: 10:15:40 gives an hour angle of 300 + 270 + 7.5 = 577.5, a minute angle of 360
        // and a second angle of 510. Values over 360 rotate the same as their remainder.
        hourAngle = (hour * 30) + 270;
        hourAngle += ((minute / 60.0f) * 30);

        minuteAngle = minute * 6 + 270;

        secondAngle = second * 6 + 270;

        // postInvalidate can be called off the UI thread, unlike invalidate.
        postInvalidate();
    }


    /**
     * Resets the step counter and records the time the hands will sweep toward. The first step
     * runs after 20 ms.
     */
    public void startProgress() {
        startTimeMillis = System.currentTimeMillis();
        // Integer division. For example, 2000 ms gives 200 steps, and anything under 10 ms gives 0
        // steps, so the animator exits without drawing progress.
        progressSteps = (int) (progressDurationMillis / 10);
        currentStep = 0;
        handler.postDelayed(progressAnimator, 20);
    }

    public void stopProgress() {
        handler.removeCallbacks(progressAnimator);
    }

    public void startClock() {
        handler.post(clockTicker);
    }

    public void stopClock() {
        handler.removeCallbacks(clockTicker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order sets stacking: the center point and arc are painted over the hands.
        drawBackground(canvas);
        drawHourHand(canvas);
        drawMinuteHand(canvas);
        drawSecondHand(canvas);
        drawCenterPoint(canvas);
        drawProgressArc(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the mode. These sizes give the center used by
        // every draw method.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setProgressWaitTimeMillis(long progressDurationMillis) {
        this.progressDurationMillis = progressDurationMillis;
    }

    /**
     * Always cancels the sweep first, so its next step cannot overwrite the angles set here.
     */
    public void setResult(boolean success) {
        stopProgress();
        if (success) {
            progressSweep = 360;
            startClock();
        } else {
            hourAngle = 0;
            minuteAngle = 0;
            postInvalidate();
        }
    }
}
