/*
 * Converts dp to pixels, and reads the status bar height from the system dimension resource.
 */
package com.draralor.vitaphone.util;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class DensityUtils {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 状态栏高度（像素），取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
