/*
 * Converts between millisecond timestamps and text using a pattern from the caller, in the default
 * locale and time zone.
 */
package com.draralor.vitaphone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 毫秒时间与文本之间的转换
 */
public class DateUtil {

	/** 按 pattern 格式化毫秒时间 */
	public static String formatDateTime(long millis, String pattern) {
		// A new formatter is made for each call because SimpleDateFormat holds mutable state, so
		// sharing one instance between threads is not allowed.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
	}

	/** 按 pattern 解析文本为毫秒时间，无法解析时返回 0 */
	public static long parseToMillis(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Calendar toCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
}
