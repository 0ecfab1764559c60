/*
 * Supplies the current wall-clock time, both as epoch milliseconds and as a fourteen-digit
 * year-to-second string used in file names.
 */
package com.draralor.vitaphone.util;

/**
 * 当前时间
 */
public class TimeUtils {

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** 当前时间的文本，如 20190305142310，用作文件名 */
	public static String currentTimeString() {
		return DateUtil.formatDateTime(getCurrentTimeMillis(), "yyyyMMddHHmmss");
	}
}
