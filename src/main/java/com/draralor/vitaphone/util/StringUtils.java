/*
 * Turns medicine names into search keys. isFullName checks each character's Unicode script, and
 * getFirstLetters builds uppercase pinyin initials with pinyin4j. The pinyin4j output format is a
 * shared static that is made on first use.
 */
package com.draralor.vitaphone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 药品名的拼音首字母检索，汉字的拼音由 pinyin4j 给出。
 */
public class StringUtils {

	private static HanyuPinyinOutputFormat format;

	public static void init() {
		// Made once and then reused; getFirstLetters calls init itself, so callers don't need to.
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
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

	/** 每个汉字取拼音首字母（大写，多音字取第一个读音），其他字符原样（字母转大写） */
	public static String getFirstLetters(String text) {
		init();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// pinyin4j returns null for characters that are not Chinese, so those take the
			// uppercase branch: "ab1" gives "AB1".
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
