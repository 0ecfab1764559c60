/*
 * Keeps a parent scroll view from taking this pager's swipes. For a ViewPager nested inside it,
 * the inner pager keeps the swipe except when it is on its first or last page.
 */
package com.draralor.vitaphone.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description: <br>
 *     处理viewpager与父类scrollview的滑动冲突问题
 */
public class MyAdViewPager extends ViewPager {

	public MyAdViewPager(Context context) {
		super(context);
	}

	public MyAdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    	// For an inner ViewPager, returning false lets this pager take the drag: dx < 0 on the
    	// inner pager's last page, or dx > 0 on its first page. The inner pager's adapter must be
    	// non-null.
    	if(v != this && v instanceof ViewPager){
			int currentItem = ((ViewPager) v).getCurrentItem();
			if(currentItem == ((ViewPager) v).getAdapter().getCount()-1 && dx <0 ){
				return false;
			}
			if(currentItem == 0 && dx > 0){
				return false;
			}
			return true;
    	}
    	return super.canScroll(v, checkV, dx, x, y);
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Asks the parent on every event not to intercept, so the parent cannot take over a drag
    	// already going to this pager.
    	getParent().requestDisallowInterceptTouchEvent(true);
    	return super.dispatchTouchEvent(ev);
    }

}
