/*
 * Shows a value as a marker bitmap over a background bitmap, either along a horizontal bar
 * (orientation 1) or around an arc. The constructor reads offsets from the BreathValueView
 * styleable. In arc mode it also narrows the angle range and derives the arc radius from the
 * background width. setArcPick places the marker on the arc at once. setLinePick animates the bar
 * marker on a worker thread, which writes progress under the view's lock; onDraw reads that value
 * and places the marker at that percent of drawWidth.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.resources.Styleable;
import com.bravitec.app.support.Logger;

public class BreathView extends View {

	private int arcOffset = 65;

	private float pickX = 0, pickY = 0;

	private float initialY;

	private int startAngle = 180, endAngle = 0; // 开始和结束的角度

	private float currentAngle = 180; // 游标当前的角度, 初始位置与开始的角度相同

	private Matrix matrix = new Matrix();

	private Bitmap backgroundBitmap;

	private Bitmap pickBitmap;

	private int orientation;// 1 为横着的, 否则为弓形

	private int offsetX, paddingEnd;

	private int offsetY;

	private float radius;

	private float scale;

	private int drawWidth;


	private int extraOffset;

	private static int animDuration = 1000;

	private int stepCount;// 动画需要的步数

	private int startValue , endValue;

	private int animGeneration;

	public BreathView(Context context) {
		this(context, null);
	}

	public BreathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private int progress = 0;

	public BreathView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray breathValue = getContext().obtainStyledAttributes(attrs, Styleable.BreathValueView);

		orientation = breathValue.getInt(0, 1);
		offsetX = breathValue.getInt(1, 0);
		paddingEnd = breathValue.getInt(2, 0);
		offsetY = breathValue.getInt(3, 0);
		extraOffset = breathValue.getInt(4, 0);

		pickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_breath_pick);

		if (orientation == 1) {// 横着的
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_breath_horital);
		} else {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iv_breath_arc);
			// Arc mode runs from 115 degrees down to 65 degrees rather than from 180 to 0.
			startAngle = startAngle - arcOffset;
			endAngle = endAngle + arcOffset;
			currentAngle = startAngle;
			
			pickY = backgroundBitmap.getHeight() * 1.0f  - 20;
			initialY = pickY;

			// Chooses the radius at which the 115-degree point lies half the background width from
			// the center. cos 115° ≈ -0.423, so a 200 px background gives a radius of about 236.
			radius = (int) (backgroundBitmap.getWidth() / (2 * Math.abs(Math.cos(Math.toRadians(startAngle)))));
			
			Logger.info("radius", radius+"");
			Logger.info("init", initialY +"=====");
		}
	}

	protected int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// scale stays 0 until the first draw, so the background's horizontal stretch to drawWidth
		// is computed and added to the matrix only once; the height is not scaled.
		if (scale == 0) {
			drawWidth = getWidth() - dpToPx(offsetX + paddingEnd);
			Logger.info("breath", drawWidth+"===width");
			
			int bWidth = backgroundBitmap.getWidth();
			Logger.info("breath", bWidth+"===bWidth");
			
			
			scale = drawWidth * 1.0f / bWidth;
			
			matrix.postScale(scale, 1);

			Logger.info("breath", scale+"===");
		}
		
		
		if (orientation == 1) {
			
			Bitmap tmp = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
			canvas.drawBitmap(tmp, 0, pickBitmap.getHeight() / 5, null);// 背景
			
			Logger.info("draw", progress * 1.0f / 100 * drawWidth +"========");
			
			canvas.drawBitmap(pickBitmap, progress * 1.0f / 100 * drawWidth, 0, null);// 绘制游标,根据数值
			
		} else {// 弓形
			canvas.drawBitmap(backgroundBitmap, dpToPx(offsetX), dpToPx(offsetY), null);// 背景
			
			Matrix tmpMatrix = new Matrix();
			// At the start angle the marker is rotated 65 degrees, and at 90 degrees it is rotated
			// 90, so it stays turned with the arc.
			tmpMatrix.postRotate(180 - currentAngle);
			Bitmap tmp = Bitmap.createBitmap(pickBitmap, 0, 0, pickBitmap.getWidth(), pickBitmap.getHeight(), tmpMatrix, true);
			canvas.drawBitmap(tmp, pickX, pickY, null);// 绘制游标,根据角度旋转
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (orientation == 1) {
			setMeasuredDimension(widthMeasureSpec, backgroundBitmap.getHeight() + (pickBitmap.getHeight() * 2 / 5));
		} else {
			setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight() + (pickBitmap.getHeight() * 4 / 5));
		}
	}

	// 没有动画
	public void setArcPick(int cuffValue) {
		
		if (cuffValue > 100) {
			cuffValue = 100;
		}
		// Maps 0..100 linearly onto startAngle..endAngle: 0 gives 115, 50 gives 90 and 100 gives
		// 65. Only values above 100 are clamped.
		currentAngle = startAngle - (1.0f * (startAngle - endAngle) / 100) * cuffValue;
		Logger.info("arc", currentAngle+"====" +" cuffValue");
		// Gives a point on a circle centered at the view's horizontal middle, one radius below the
		// top. At 90 degrees this point is (width/2, 0).
		pickX = (float) (getWidth() / 2 + radius * Math.cos(Math.toRadians(currentAngle)));
		pickY = (float) (radius-radius*Math.sin(Math.toRadians(currentAngle)));
		
		Logger.info("x===y", pickX+"====" + pickY);

		postInvalidate();
	}
	
	public synchronized void setLinePick(final int position){
		Logger.info("FENG", progress+"===== " + position);
		
		if(progress > position){
			// Each animation step moves progress by pickWidth*100/width percent, about one marker
			// width. Example: width 1000, marker 20, moving from 10 to 60 gives 50*1000/2000 = 25
			// steps of 2 each, 40 ms apart.
			stepCount = (progress - position) * getWidth() / (pickBitmap.getWidth() * 100);
			startValue = position ;
			endValue = progress ;
		}else if(progress < position){
			stepCount = (position - progress ) * getWidth() / (pickBitmap.getWidth() * 100);
			startValue = progress ;
			endValue = position ;
		}
		
		Logger.info("feng", stepCount+"======n");
		// Incrementing the generation makes any earlier animation thread stop at its next step, so
		// only the newest call writes progress.
		final int generation = ++animGeneration;
		final int steps = stepCount, from = startValue, to = endValue;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				for(int i = 1; i <= steps; i++){
					
					// from equals position only when moving down. In that case progress
					// counts down from the old value.
					synchronized (BreathView.this) {
						if (generation != animGeneration) {
							return;
						}
						if(from != position){
							progress = from + pickBitmap.getWidth() * 100 * i / getWidth() ;
						}
						else{
							progress = to - pickBitmap.getWidth() * 100 * i / getWidth() ;
						}
					}
					
					Logger.info("feng", progress + "====" +"left");
					
					postInvalidate();
					
					try {
						// Splits animDuration (1000 ms) evenly across the steps. A steps value of 0
						// never enters the loop.
						Thread.sleep(animDuration / steps);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Integer steps can fall short of the target, so the final value is set exactly,
				// unless a newer call has taken over.
				synchronized (BreathView.this) {
					if (generation == animGeneration) {
						progress = position;
					}
				}
				postInvalidate();
			}
		}).start();
	}
}
