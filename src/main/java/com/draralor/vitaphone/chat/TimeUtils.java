package com.draralor.vitaphone.chat;

import com.draralor.vitaphone.util.DateUtil;

/**
 * 与时间相关的帮助方法
 * 
 */
public class TimeUtils {
	/**
	 * 格式化时间，如果time<=0, 表示使用的是当前时间
	 * 
	 * @param time
	 *            时间 小于或等于0时表示当前时间
	 */
	public static String formatTime(long time) {
		// Zero and negative values both become the current time before DateUtil.formatDateTime is called.
		return DateUtil.formatDateTime(time <= 0 ? System
				.currentTimeMillis() : time, "yyyy-MM-dd HH:mm");
	}
}
