/*
 * Horizontal row that inflates continuous_report_merge and can be dragged left to reveal a hidden
 * area up to holderWidth wide. Touches come from the caller through handleTouchEvent, not from the
 * view's own touch callbacks. Drags set scrollX directly, and a release animates it with the
 * Scroller, which computeScroll steps each frame. The listener receives 1 on touch down, then 0
 * (closed) or 2 (open) on release.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.draralor.vitaphone.R;

/**
 * 健康报告 添加约束 ListView 侧滑
 */
public class SlideLayout extends LinearLayout {
	private Scroller scroller;
	private LinearLayout contentLayout;

	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Given in dp here and converted to pixels in init; setHolderWidth takes a raw pixel value.
	 */
	private int holderWidth = 62;

	private OnSlideListener listener;

	public SlideLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context context = getContext();
		scroller = new Scroller(context);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.continuous_report_merge, this);
		contentLayout = (LinearLayout) findViewById(R.id.view_content);
		holderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, holderWidth, getResources().getDisplayMetrics()));
	}

	public void collapse() {
		if (getScrollX() != 0) {
			animateTo(0, 0);
		}
	}

	private void animateTo(int x, int y) {
		int preX = getScrollX();
		// Duration is 3 ms per pixel travelled, e.g. closing from 170px takes 510 ms.
		scroller.startScroll(preX, 0, x - preX, 0, Math.abs(x - preX) * 3);
		invalidate();
	}

	public void handleTouchEvent(MotionEvent event, int index) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		// A new touch stops any running animation and starts closing this row.
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			animateTo(0, 0);
			if (listener != null) {
				listener.onSlide(this, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - lastX;
			int deltaY = y - lastY;
			// Moves that are not at least twice as horizontal as vertical are ignored; lastX and
			// lastY still update below.
			if (Math.abs(deltaX) < Math.abs(deltaY) * 2) {
				break;
			}
			// Dragging left (negative deltaX) increases scrollX, which is clamped to
			// 0..holderWidth.
			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > holderWidth) {
					newScrollX = holderWidth;
				}
				if (newScrollX != 0) {
					scrollTo(newScrollX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int sX;
			// Snaps open only past three quarters of holderWidth; e.g. with 170px, scrollX must
			// exceed 127.5.
			sX = scrollX - (holderWidth * 0.75) > 0 ? holderWidth : 0;
			animateTo(sX, 0);
			if (listener != null) {
				Log.i("slide", index + "");
				listener.onSlide(this, sX == 0 ? 0 : 2);
			}
			break;
		}
		// Stored after every event so the next MOVE measures from here.
		lastX = x;
		lastY = y;
	}

	@Override
	public void computeScroll() {
		// Keeps redrawing until the Scroller reports the animation is finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public void setContentView(View view) {
		contentLayout.addView(view);
	}

	public void setHolderWidth(int width) {
		holderWidth = width;
	}


	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	public static interface OnSlideListener {
		public void onSlide(View view, int status);
	}

}
