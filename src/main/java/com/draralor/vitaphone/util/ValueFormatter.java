/*
 * Turns raw readings into display text, replacing any value outside each method's accepted range
 * with "--".
 */
package com.draralor.vitaphone.util;

/**
 * 用于格式化显示的值的工具类
 * 
 */
public class ValueFormatter {

	public static String formatValue(int value){
		return (value > 0 && value < 255) ? String.valueOf(value) : "--";
	}
	
	/**
	 * 格式化一个组合的显示值,结果为"a/b", 如果a的值<=0或者>=255,显示"--"; 如果b的值<=0或者>255,显示"--"
	 * @param i1 第一个值
	 * @param i2 第二个值
	 * @return
	 */
	public static String formatValuePair(int i1, int i2){
		// The two bounds differ: the first value must be 1 to 254 and the second 1 to 255. So
		// (255, 255) gives "--/255" and (120, 0) gives "120/--".
		String s1 = i1 > 0 && i1 < 255 ? String.valueOf(i1) : "--";
		String s2 = i2 > 0 && i2 <= 255 ? String.valueOf(i2) : "--";
		
		return s1 + "/" + s2;
	}

	public static String formatSmallValue(int smallData) {
		return smallData > 0 && smallData <= 255 ? String.valueOf(smallData) : "--";
	}

	public static String formatByte(int byteValue) {
		return byteValue > 0 && byteValue <= 255 ? String.valueOf(byteValue) : "--";
	}
	
	public static String formatValueBelow250(int value){
		return value > 0 && value < 250 ? String.valueOf(value) : "--";
	}
	
	public static String formatValueUpTo100(int value){
		return value > 0 && value <= 100 ? String.valueOf(value) : "--";
	}

	/**
	 * Any positive value except 127 is shown. Zero, negatives and 127 give "--".
	 */
	public static String formatValueNotOff127(int value){
		return value > 0 && value != 127 ? String.valueOf(value) : "--";
	}

}
