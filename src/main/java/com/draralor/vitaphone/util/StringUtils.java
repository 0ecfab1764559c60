package com.draralor.vitaphone.util;

import java.nio.charset.Charset;

/**
 * 药品名的拼音首字母检索。一级汉字在 GB2312 中按拼音排序，由区位码即可得出首字母。
 */
public class StringUtils {

	/** 各首字母第一个汉字的区位码，最后一项是一级汉字的结束 */
	private static final int[] LETTER_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	private static Charset gb2312;

	public static void init() {
		if (gb2312 == null) {
			gb2312 = Charset.forName("GB2312");
		}
	}

	/** 含有汉字时按全名检索，否则按首字母检索 */
	public static boolean isFullName(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	/** 每个汉字取拼音首字母（大写），其他字符原样（字母转大写） */
	public static String getFirstLetters(String text) {
		init();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			byte[] bytes = String.valueOf(c).getBytes(gb2312);
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int j = 0; j < LETTERS.length; j++) {
					if (code >= LETTER_START[j] && code < LETTER_START[j + 1]) {
						sb.append(LETTERS[j]);
						break;
					}
				}
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
