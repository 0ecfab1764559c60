/*
 * A ViewPager whose touch handling can be switched off. While it is disabled, every touch event is
 * reported as consumed without reaching the pager or its pages.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanScrollViewPager extends ViewPager {
	
	private boolean scrollEnabled=true;
	
	public CanScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(scrollEnabled){
			return super.dispatchTouchEvent(ev);
		}else{
			return true;
		}
	}
	
	public void setScanScroll(boolean b){
		scrollEnabled=b;
	}

}
