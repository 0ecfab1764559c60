/*
 * Behaves as ViewPager but catches IllegalArgumentException from its touch handling, printing the
 * stack trace instead of letting it propagate.
 */
package com.draralor.vitaphone.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerFixed(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// If that exception occurs, false is returned, so the event is neither intercepted nor
		// consumed here.
		boolean b = false;
		try {
			b =super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean b = false;
		try {
			b =super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return b;
	}
}
