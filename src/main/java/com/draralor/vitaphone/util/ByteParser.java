/*
 * Reads fixed-position text fields from header bytes with the platform default charset; both ends
 * are included, so from 4 to 7 is four bytes.
 */
package com.draralor.vitaphone.util;

/**
 * 解析测量文件头中的文本字段（from、to 都包含在内）
 */
public class ByteParser {

	public static String bytesToString(byte[] data, int from, int to) {
		return new String(data, from, to - from + 1).trim();
	}

	/** 十进制数字文本，不是数字时为 0 */
	public static int bytesToInt(byte[] data, int from, int to) {
		try {
			return Integer.parseInt(bytesToString(data, from, to));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
