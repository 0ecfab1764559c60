/*
 * An Android view that draws an analog clock from bitmaps (background, hour, minute, centre point)
 * and a green arc, and animates it in two ways. In live mode, a ticker reposts itself every
 * second, turns the current time into hand angles and redraws. In countdown mode, resetProgress
 * sets the step count and the full-time pose, and startProgress starts a ticker that lowers
 * progressIndex so the hands and the arc shrink in proportion. setReslut ends the countdown and
 * either parks the hands at 12 with no arc or resumes the live clock. onDraw only reads shared
 * angle fields that the tickers and public methods write.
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
import com.bravitec.app.support.Logger;

import java.util.Calendar;

public class ClockProgressBarOverturnView extends View {

	private static final String TAG = ClockProgressBarOverturnView.class
			.getSimpleName();

	private float bgLeft = 144;
	private float bgTop = 158;

	private int viewWidth;
	private int viewHeight;

	private Bitmap bgBitmap;
	private Bitmap secondHandBitmap;
	private Bitmap minuteHandBitmap;
	private Bitmap hourHandBitmap;
	private Bitmap centerBitmap;

	private Matrix secondHandMatrix;
	private Matrix minuteHandMatrix;
	private Matrix hourHandMatrix;

	private float secondAngle;
	private float minuteAngle;
	private float hourAngle;

	private float sweepAngle;
	private int progressNum;
	private int progressIndex;

	private Handler handler;

	private Paint paint;
	private RectF arcRect;

	private long startTime;

	private long progressWaitTimeMillis = 0;

	private int mode = 1;
	/**
	 * Reposts itself every 1000 ms until it is removed. startClock and onDetachedFromWindow remove
	 * it.
	 */
	private Runnable clockTicker = new Runnable() {
		@Override
		public void run() {
			setCurrentTime(System.currentTimeMillis());
			handler.postDelayed(clockTicker, 1000);
		}
	};

	// Winds the hands back towards 12 o'clock, one step every 10 ms
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// The countdown ends when the index reaches 0, and the ticker stops reposting. The
			// index stays at 0 until resetProgress runs, so calling startProgress before
			// resetProgress does nothing.
			if (progressIndex > 0) {
				progressIndex--;
				updateHandAngles();
				Logger.info(TAG, "progressNum:" + progressNum
						+ ",progressIndex:" + progressIndex);
				handler.postDelayed(progressTicker, 10);
			}
		}
	};

	public ClockProgressBarOverturnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	private void drawBackground(Canvas canvas) {
		if (bgBitmap != null) {
			// The background is re-centred on every draw, so any size from onMeasure is used. This
			// overwrites the starting values of bgLeft and bgTop.
			bgLeft = viewWidth / 2.0f - bgBitmap.getWidth() / 2.0f;
			bgTop = viewHeight / 2.0f - bgBitmap.getHeight() / 2.0f;
			canvas.drawBitmap(bgBitmap, bgLeft, bgTop, null);
		}
	}

	// Each hand is rotated and moved to the view center, drawn, then the matrix is restored
	private void drawHourHand(Canvas canvas) {
		if (hourHandBitmap != null) {
			// The pivot is the bitmap's left-middle point, so the hand turns around its base. The
			// translate then puts that base at the view centre. With Android's clockwise rotation,
			// 0 degrees points to 3 o'clock and 270 points to 12.
			hourHandMatrix.postRotate(hourAngle, 0, hourHandBitmap.getHeight() / 2.0f);
			hourHandMatrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
			canvas.drawBitmap(hourHandBitmap, hourHandMatrix, null);
			hourHandMatrix.postTranslate(viewWidth / 2.0f * -1, viewHeight / 2.0f
					* -1);
			hourHandMatrix.postRotate(hourAngle * (-1), 0, hourHandBitmap.getHeight() / 2.0f);
		}
	}

	private void drawMinuteHand(Canvas canvas) {
		if (minuteHandBitmap != null) {
			minuteHandMatrix.postRotate(minuteAngle, 0, minuteHandBitmap.getHeight() / 2.0f);
			minuteHandMatrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
			canvas.drawBitmap(minuteHandBitmap, minuteHandMatrix, new Paint());
			minuteHandMatrix.postTranslate(viewWidth / 2.0f * -1, viewHeight / 2.0f
					* -1);
			minuteHandMatrix.postRotate(minuteAngle * (-1), 0, minuteHandBitmap.getHeight() / 2.0f);
			Logger.info(TAG, "mMinuteDregress:" + minuteAngle);
		}
	}

	private void drawSecondHand(Canvas canvas) {
		if (secondHandBitmap != null) {
			secondHandMatrix.postRotate(secondAngle, 0, secondHandBitmap.getHeight() / 2.0f);
			secondHandMatrix.postTranslate(viewWidth / 2.0f,
					viewHeight / 2.0f);
			canvas.drawBitmap(secondHandBitmap, secondHandMatrix, null);
			secondHandMatrix
					.postTranslate(viewWidth / 2.0f * -1, viewHeight / 2.0f * -1);
			secondHandMatrix.postRotate(secondAngle * -1, 0, secondHandBitmap.getHeight() / 2.0f);
		}
	}

	private void drawCenterPoint(Canvas canvas) {
		if (centerBitmap != null) {
			float left = viewWidth / 2.0f - centerBitmap.getWidth() / 2.0f;
			float top = viewHeight / 2.0f - centerBitmap.getHeight() / 2.0f;
			canvas.drawBitmap(centerBitmap, left, top, null);
		}
	}

	/**
	 * Runs from the constructor. The Handler it creates posts to the looper of the thread that
	 * builds the view, so both tickers run there.
	 */
	private void initResources() {
		bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_clock);
		hourHandBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clock_hour);
		minuteHandBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clock_minute);
		centerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clock_middle_point);

		secondHandMatrix = new Matrix();
		minuteHandMatrix = new Matrix();
		hourHandMatrix = new Matrix();

		handler = new Handler();

		progressWaitTimeMillis = 2000;

		arcRect = new RectF();

		paint = new Paint();
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xFF6DA728);
	}

	private void drawProgressArc(Canvas canvas) {
		if (mode == 1) {
			if (bgBitmap != null) {
				// This is a square inset 5 px inside the background's width. The width is used on
				// both axes, so the arc stays circular.
				arcRect.left = viewWidth / 2.0f - (bgBitmap.getWidth() / 2.0f - 5);
				arcRect.top = viewHeight / 2.0f - (bgBitmap.getWidth() / 2.0f - 5);
				arcRect.right = viewWidth / 2.0f + (bgBitmap.getWidth() / 2.0f - 5);
				arcRect.bottom = viewHeight / 2.0f + (bgBitmap.getWidth() / 2.0f - 5);
				// The arc starts at -90 degrees (12 o'clock) and sweeps clockwise by sweepAngle.
				// This gives a full ring at the start of the countdown and nothing at 0.
				canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
			}
		}
	}

	/**
	 * The countdown is based on the time saved by resetProgress, not the live time. Each angle is
	 * scaled by progressIndex/progressNum. Example: at 3:30 with 200 steps and index 100, the hour
	 * angle is 105/200*100+270 = 322.5 and the sweep is 180.
	 */
	private void updateHandAngles() {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(startTime);

		// Calendar.HOUR is 0 to 11, so the 12-hour dial needs no modulo.
		int mHour = mCalendar.get(Calendar.HOUR);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		Logger.info(TAG, "hour:" + mHour + "," + "minute:"
				+ mMinute);

		hourAngle = (mHour * 30 + ((float) mMinute / 60) * 30) / progressNum
				* progressIndex + 270;

		minuteAngle = mMinute * 6f / progressNum * progressIndex + 270;

		sweepAngle = 360f * progressIndex / progressNum;
		invalidate();

	}

	private void setCurrentTime(long timeMillis) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(timeMillis);

		int mHour = mCalendar.get(Calendar.HOUR);
		int mMinute = mCalendar.get(Calendar.MINUTE);
		int mSecond = mCalendar.get(Calendar.SECOND);

		// Each hour is 30 degrees, plus a share of it for the minutes. Example: 3:30 gives
		// 90+270+15 = 375, which points the same way as 15 degrees.
		hourAngle = mHour * 30f + 270 + ((float) mMinute / 60) * 30f;

		minuteAngle = mMinute * 6f + 270;
		secondAngle = mSecond * 6f + 270;
		// postInvalidate is used here because this can be called from the posted ticker rather
		// than directly from a UI call.
		postInvalidate();
	}

	public void startProgress() {
		handler.postDelayed(progressTicker, 20);
	}

	public void stopProgress() {
		handler.removeCallbacks(progressTicker);
	}

	public void resetProgress() {
		// The countdown has one step per 10 ms of wait time. The 2000 ms default gives 200 steps,
		// which matches the progress ticker's 10 ms delay.
		progressNum = (int) (progressWaitTimeMillis / 10);
		progressIndex = progressNum;
		startTime = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(startTime);

		int mHour = mCalendar.get(Calendar.HOUR);
		int mMinute = mCalendar.get(Calendar.MINUTE);

		// With progressIndex equal to progressNum, the hands start at the real time and the arc
		// starts full.
		hourAngle = (mHour * 30 + ((float) mMinute / 60) * 30) / progressNum
				* progressIndex + 270;
		minuteAngle = mMinute * 6f / progressNum * progressIndex + 270;
		sweepAngle = 360;
		invalidate();
	}

	public void startClock() {
		// Removing the clock ticker first stops repeated calls from stacking several once-a-second
		// loops.
		handler.removeCallbacks(clockTicker);
		handler.post(clockTicker);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(clockTicker);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);

		drawHourHand(canvas);
		drawMinuteHand(canvas);
		drawSecondHand(canvas);
		drawCenterPoint(canvas);

		drawProgressArc(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used as given, whatever the measure mode. Drawing centres on them.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setProgressWaitTimeMillis(long progressWaitTimeMillis) {
		this.progressWaitTimeMillis = progressWaitTimeMillis;
	}

	/**
	 * On success, the hands are set to 270 degrees (12 o'clock) and the arc is cleared. On
	 * failure, the full ring is kept and the live clock restarts.
	 */
	public void setReslut(boolean successed) {
		stopProgress();
		if (successed) {
			sweepAngle = 0;
			hourAngle = 270;
			minuteAngle = 270;
		} else {
			sweepAngle = 360f;
			startClock();
		}
		invalidate();

	}
}
