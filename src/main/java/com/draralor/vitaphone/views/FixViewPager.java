/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding to intercept a touch. It
 * prints the trace and reports the event as not intercepted, so children still receive it.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixViewPager extends ViewPager {

	public FixViewPager(Context context) {
		super(context);
	}

	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
		}
		return result;
	}
}
