/*
 * Builds the name shown on screen and works out age in whole years.
 */
package com.draralor.vitaphone.util;

import java.util.Calendar;

/**
 * 姓名与年龄的显示
 */
public class NameFormatter {

	/** 姓在前，名在后；为空的部分不显示 */
	public static String formatName(String surname, String firstname) {
		// No separator is added between the two parts.
		return (surname == null ? "" : surname) + (firstname == null ? "" : firstname);
	}

	/** 由出生日期（毫秒）算出的周岁 */
	public static int calculateAge(long birthdate) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthdate);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int birthMonth = birth.get(Calendar.MONTH);
		// One year is taken off until the birthday's month and day are reached: birth month 6 day
		// 15, checked on month 6 day 14, counts one year less.
		if (nowMonth < birthMonth
				|| (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
