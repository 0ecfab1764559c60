/*
 * Draws a two-part ring chart with a filled center disc that shows a title and, optionally, a
 * period label and an icon. setValues stores the two values and either jumps to the full ring or
 * starts animRunner. animRunner steps animProgress on the main-thread handler until it passes
 * maxProgress, then marks the animation done. onMeasure sizes the ring to the smaller view side,
 * and onDraw paints the arcs and then the center. A tap inside the ring, once the animation is
 * done and a listener is set, advances the period label and reports its index.
 */
package com.draralor.vitaphone.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.resources.Styleable;
import com.draralor.vitaphone.util.DensityUtils;
import com.bravitec.app.support.Logger;

public class CirclePieView extends View implements View.OnTouchListener {
	private static final String TAG = CirclePieView.class.getSimpleName();

	private Handler handler;

	private Paint mainPaint, accentPaint, ringPaint,centerPaint;

	private static final float SWEEP_ANGLE = 360f;

	private int viewWidth, viewHeight;

	private Bitmap iconBitmap;

	private int strokeWidth;

	private int animProgress;

	private int maxProgress;

	private int radius;

	private String centerText;

	private String[] labels;

	private int total = 0;

	private int valueFirst = 60;
	private int valueSecond = 40;

	private RectF arcRect;
	
	private Point centerPoint;

	private OnPieClickListener onPieClickListener;

	private boolean animationDone = false;

	private int labelIndex = 2;

	private boolean	showDayLabel =false;
	
	private boolean showIcon = false;
	
	public CirclePieView(Context context) {
		super(context);
		initAttributes(null);
	}

	public CirclePieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public CirclePieView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	private static int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.top);
	}

	/**
	 * With no data, a grey ring is drawn. Otherwise the main-colored arc sweeps the whole
	 * progress, and the accent arc is painted over its start with valueSecond's share, leaving
	 * valueFirst's share in the main color. Example: 60 and 40 at full progress give a 360-degree
	 * main arc covered by a 144-degree accent arc from the top.
	 */
	private void drawArcs(Canvas canvas) {
		if (total == 0) {
			// Angles start at -90, the top of the circle, and grow clockwise.
			canvas.drawArc(arcRect, -90, SWEEP_ANGLE / maxProgress * animProgress, false, ringPaint);
		} else {
			float mainSweep = (SWEEP_ANGLE / maxProgress * animProgress);
			canvas.drawArc(arcRect, -90, mainSweep, false, mainPaint);
			float secondRatio = ((float) valueSecond / (float) total);
			canvas.drawArc(arcRect, -90, secondRatio * SWEEP_ANGLE / maxProgress * animProgress, false, accentPaint);
		}
	}

	private void initAttributes(AttributeSet attrs) {
		
		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_type);

		setOnTouchListener(this);
		
		strokeWidth = DensityUtils.dipToPx(getContext(), 40);
		
		accentPaint = new Paint();
		accentPaint.setStrokeWidth(strokeWidth);
		accentPaint.setStyle(Paint.Style.STROKE);
		accentPaint.setAntiAlias(true);
		accentPaint.setColor(0XFFFF833C);
		
		mainPaint = new Paint();
		mainPaint.setStrokeWidth(strokeWidth);
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setAntiAlias(true);
		mainPaint.setColor(0XFF1DE2A8);
		
		ringPaint = new Paint();
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(0XFFC2C2C2);
		
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(0XB2000000);

		handler = new Handler();

		arcRect = new RectF();

		centerPoint = new Point();

		// A full ring takes 50 animation steps of 7.2 degrees each.
		maxProgress = 50;
		centerText = getResources().getString(R.string.report_ecg_pie_chat);

		labels = new String[4];
		labels[0] = getResources().getString(R.string.report_ecg_pie_chat_day);
		labels[1] = getResources().getString(R.string.report_ecg_pie_chat_week);
		labels[2] = getResources().getString(R.string.report_ecg_pie_chat_month);
		labels[3] = getResources().getString(R.string.report_ecg_pie_chat_year);
		
		
		TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.CirclePieView);
		
		// Attribute index 0 turns on the period label above the title, and index 1 turns on the
		// icon below it.
		showDayLabel = ta.getBoolean(0, false);
		
		showIcon = ta.getBoolean(1, false);
		
		
		ta.recycle();
	}

	private static void drawCenteredText(String text, int cx, int y, Paint paint, Canvas canvas) {
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, cx, getTextHeight(paint) / 4 + y, paint);
	}

	/**
	 * Points on the circle itself count as inside, since only a distance strictly greater than
	 * radius is rejected.
	 */
	private boolean isInsideCircle(Point p, Point center, int radius) {
		double dis = Math.sqrt(Math.pow(p.x - center.x, 2) + Math.pow(p.y - center.y, 2));

		Logger.info(TAG, p.x+","+p.y+ ","+ center.x + "," + center.y);

		Logger.info(TAG, "x:"+Math.pow(p.x - center.x, 2));
		Logger.info(TAG, "y:"+Math.pow(p.y - center.y, 2));
		Logger.info(TAG, "dis:"+dis+",radius:"+radius);
		return !(dis > radius);
	}

	private void drawCenter(Canvas canvas) {
		// The disc radius is the ring's inner edge, because the stroke is centered on radius.
		int rCircleWidth=radius-strokeWidth/2;
		if(animationDone){
			centerPaint.setAlpha(100);
		}else{
			centerPaint.setAlpha(30);
		}
		centerPaint.setColor(0XFFFFFFFF);
		canvas.drawCircle(centerPoint.x, centerPoint.y,rCircleWidth  , centerPaint);
		if(showIcon){
			canvas.drawBitmap(iconBitmap, centerPoint.x-iconBitmap.getWidth()/2,centerPoint.y+rCircleWidth/2-iconBitmap.getHeight()/2, centerPaint);
		}

		// The text is drawn fainter until the animation has finished.
		if(animationDone){
			centerPaint.setColor(0XB2000000);
		}else{
			centerPaint.setColor(0X4C000000);
		}
		
		if(showDayLabel){
			centerPaint.setTextSize(DensityUtils.dipToPx(getContext(),12));
			drawCenteredText(labels[labelIndex] , centerPoint.x, centerPoint.y-rCircleWidth/2, centerPaint, canvas);
		}
		
		centerPaint.setTextSize(DensityUtils.dipToPx(getContext(),16));
		drawCenteredText(centerText, centerPoint.x,centerPoint.y, centerPaint, canvas);
		
	}

	/**
	 * Shows the full ring at once but leaves animationDone false, so taps stay ignored until an
	 * animated setValues call runs to its end.
	 */
	public void setValuesWithLabel(int valueFirst , int valueSecond , int labelIndex) {
		this.valueFirst = valueFirst;
		this.valueSecond = valueSecond;
		total = valueFirst + valueSecond;
		animProgress = 0;
		animationDone = false;
		animProgress = maxProgress;
		this.labelIndex = labelIndex;
		invalidate();
	}

	public void setValues(int valueFirst , int valueSecond , boolean animation) {
		this.valueFirst = valueFirst;
		this.valueSecond = valueSecond;
		total = valueFirst + valueSecond;
		animProgress = 0;
		animationDone = false;
		// Posting to the handler runs animRunner on the thread that created the view, one step at
		// a time, 2 ms apart.
		if(animation){
			handler.post(animRunner);
		}else{
			animProgress = maxProgress;
		}
		invalidate();
	}


	public OnPieClickListener getOnPieClickListener() {
		return onPieClickListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawArcs(canvas);
		drawCenter(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(viewWidth, viewHeight);
		
		centerPoint.x = viewWidth / 2;
		centerPoint.y = viewHeight / 2;

		// Example: a 400 by 300 view with a 40 px stroke gives radius (300 - 40)/2 = 130, so the
		// stroke's outer edge touches the short side. arcRect is then the square from (70,20) to
		// (330,280).
		int minWidth = viewWidth > viewHeight ? viewHeight : viewWidth;

		radius = (minWidth - strokeWidth) / 2;
		
		arcRect.left = centerPoint.x - radius;
		arcRect.top = centerPoint.y - radius;
		arcRect.right = centerPoint.x + radius;
		arcRect.bottom = centerPoint.y + radius;
	}

	private Runnable animRunner = new Runnable() {
		@Override
		public void run() {
			// The check allows one step past maxProgress, so animProgress ends at maxProgress + 1
			// before animationDone is set and posting stops.
			if (animProgress <= maxProgress) {
				animProgress++;
				handler.postDelayed(this, 2);
			} else {
				if (!animationDone) {
					animationDone = true;
				}
			}
			invalidate();
		}
	};

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		Point p = new Point((int) x, (int) y);
		if (isInsideCircle(p, centerPoint, radius)) {
			if (onPieClickListener != null) {
				// Clearing animationDone blocks further taps until a later animated setValues
				// finishes; labelIndex wraps from 3 back to 0.
				if (animationDone) {
					animationDone = false;
					labelIndex++;
					if (labelIndex >= labels.length) {
						labelIndex = 0;
					}
					onPieClickListener.onPieClick(labelIndex);
				}
			}
		}
		// Returning false leaves the event unconsumed, so other touch handling still runs.
		return false;
	}

	public void setOnPieClickListener(OnPieClickListener listener) {
		this.onPieClickListener = listener;
	}

	/**
	 * 环形图点击事件
	 *
	 */
	public interface OnPieClickListener {
		public void onPieClick(int labelIndex);
	}
}
