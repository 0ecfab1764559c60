/*
 * Small integer statistics over arrays of readings: weighted and positive-only averages, a
 * standard deviation over positive entries, index searches, threshold counts, ratios and number
 * formatting. The averaging, deviation and index methods treat zero and negative entries as
 * absent, while the threshold counters count every element. Array methods throw
 * NullPointerException on null, except averagePositive and standardDeviation, which return -1.
 */
package com.draralor.vitaphone.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 统计相关的工具方法
 * 
 *
 */
public class StatsUtils {
	
	/**
	 * 加权平均;
	 *   当前值的权重为1, 之前的值的权重为2,
	 *   结果偏向于之前的值
	 * @param current 当前值
	 * @param previous  之前的值
	 * @return 平均值
	 */
	public static int weightedAverage(int current, int previous){
		// Float arithmetic avoids integer division. Current 60 and previous 90 give (60 + 180) / 3
		// = 80.
		float join = current * 1 + previous * 2 ;
		return Math.round(join / 3);
	}

	/**
	 * 计算数组中所有大于0的元素的平均值并返回;
	 *   如果所有元素都为0,计算结果为0
	 * @param data 数组
	 * @return 大于0的平均数, 如果没有大于0的元素,返回0,如果参数为null，返回-1;
	 */
	public static int averagePositive(int[] data) {
		if(data == null){
			return -1;
		}
		int count = 0;
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] > 0){
				count++;
				sum += data[i];
			}
		}
		// {0, 70, 80, 0} gives 150 / 2 = 75. The float cast lets 151 / 2 round to 76.
		return count == 0 ? 0 : Math.round(sum / (float)count); 
	}

	/**
	 * 计算标准差;<br/>
	 *   仅参考数组中大于0的元素;<br/>
	 *   如果数组长度为0或者所有的元素都为0，返回0
	 * @param data 数组
	 * @param average 参与计算的平均值
	 * @return 标准差，如果没有大于0的元素，返回0，如果参数为null，返回-1
	 */
	public static int standardDeviation(int[] data, int average) {
		if(data == null){
			return -1;
		}
		long total = 0L;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			if(data[i] > 0){
				count++;
				// average comes from the caller and is not recomputed here. Zero and negative
				// entries are skipped.
				total += (data[i] - average) * (data[i] - average);
			}
		}
		// total / count is long division before the square root. {70, 81} with average 75 gives
		// (25 + 36) / 2 = 30, and sqrt(30) ≈ 5.48 rounds to 5.
		return count == 0 ? 0 : (int) Math.round(Math.sqrt(total / count));
	}
	
	/**
	 * 以百分比的格式化小数,将小数转化为百分比形式；
	 * <pre>如： formatPercent(0.2345546f, 1) -》 "23.5%"</pre>
	 * @param f 小数
	 * @param minFractionDigits 格式化时的最低显示位数
	 * @return 格式化后的百分比
	 */
	public static String formatPercent(float f, int minFractionDigits){
		// Uses the default locale's percent format, so symbols and separators follow the device
		// locale.
		NumberFormat nf =  NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(minFractionDigits);
		return nf.format(f);
	}
	
	/**
	 * 减法计算
	 * @param minuend 被减数
	 * @param subtraher 减数
	 * @return 差
	 */
	public static int difference(int minuend, int subtraher) {
		return minuend-subtraher;
	}

	/**
	 * 找(大于0)的最大元素索引
	 * @param data
	 * @return 
	 */
	public static int indexOfMax(int[] data){
		// Starting max at 0 means only positive values can win. Ties keep the first index, and an
		// empty array or one with no positive value returns 0.
		int max = 0;
		int index = 0;
		for(int i=0;i<data.length;i++){
			if(data[i] > max && data[i] > 0){
				max = data[i];
				index = i;
			}
		}
		return index;
	}

	
	/**
	 * 格式化小数精度到指定的小数点;<br/>
	 * <pre>
	 * 如：formatDecimal(128.282f, 2) 返回"128.28"
	 *     formatDecimal(128.282f, 0) 返回"128"
	 * </pre>
	 * @param f
	 * @return "128.28"
	 */
	public static String formatDecimal(float f, int point){
		String pattern = "0.";
		if(point == 0){
			pattern = "#";
		}else{
			for(int i=0;i<point;i++) pattern += "0";
		}
		// DecimalFormat rounds half-even by default. point 2 builds the pattern "0.00".
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(f);
	}
	
	/**
	 * 计算减少比率
	 * <pre>
	 *   减少比率 = 1 - 减少后值 / 减少前值
	 * </pre>
	 * @param before 原值
	 * @param after 减少之后的值
	 * @return 减少比率的float值;  如果原值为0,返回0
	 */
	public static float reductionRate(int before, int after){
		// The 1f factor forces float division. before 100 and after 80 give 1 - 0.8 = 0.2.
		return before == 0 ? 0 : 1 - 1f * after/before;
	}

	/**
	 * 找到数组中(大于0的)最小元素的索引
	 * @param data
	 * @return
	 */
	public static int indexOfMinPositive(int[] data){
		// data[0] is read first, so an empty array throws. While min is not positive, the first
		// positive element is taken. {0, 80, 60, 90} sets 80 at index 1, then 60 at index 2, and
		// returns 2. With no positive element, the result is 0.
		int min = data[0];
		int index = 0;
		for(int i=0;i<data.length;i++){
			if((data[i] < min && data[i] > 0) || min <= 0){
				if(data[i] > 0){
					min = data[i];
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * 计算比率
	 * @param base 底值
	 * @param paramter 参数
	 * @return 比率值 paramter / base   如果原值为0,返回0
	 */
	public static float ratio(int base, int paramter) {
		return base == 0 ? 0 : 1f * paramter / base;
	}

	/**
	 * 统计数组中大于135的元素个数
	 * @param elements
	 * @return 满足条件的元素个数
	 */
	public static int countAbove135(int[] elements) {
		int count = 0;
		for(int i=0;i<elements.length;i++){
			if(elements[i] > 135) count++;
		}
		return count;
	}
	
	/**
	 * 统计数组中大于120的元素个数
	 * @param elements
	 * @return 满足条件的元素个数
	 */
	public static int countAbove120(int[] elements) {
		int count = 0;
		for(int i=0;i<elements.length;i++){
			if(elements[i] > 120) count++;
		}
		return count;
	}

	/**
	 * 统计数组中大于85的元素个数
	 * @param dbp
	 * @return 满足条件的元素个数
	 */
	public static int countAbove85(int[] dbp) {
		int count = 0;
		for(int i=0;i<dbp.length;i++){
			if(dbp[i] > 85) count++;
		}
		return count;
	}
	
	/**
	 * 统计数组中大于70的元素个数
	 * @param dbp
	 * @return 满足条件的元素个数
	 */
	public static int countAbove70(int[] dbp) {
		int count = 0;
		for(int i=0;i<dbp.length;i++){
			if(dbp[i] > 70) count++;
		}
		return count;
	}

	/**
	 * 计算比率
	 * 
	 * <pre>
	 * 	quotient = base * 1.0f  / paramter
	 * </pre>
	 * 
	 * 如果paramter为0，则返回0
	 * 
	 * @param base
	 *            被除数
	 * @param paramter
	 *            除数
	 * @return 比率值 base / paramter 如果paramter为0,返回0
	 */
	public static float quotient(int base, int paramter) {
		return paramter == 0 ? 0 : 1f * base / paramter;
	}

	/**
	 * 统计数组中大于或等于90的元素个数
	 */
	public static int countAtLeast90(int[] paces) {
		int count = 0;
		for(int i=0;i<paces.length;i++){
			if(paces[i] >= 90) count++;
		}
		return count;
	}

	/**
	 * 统计数组中大于或等于100的元素个数
	 */
	public static int countAtLeast100(int[] paces) {
		int count = 0;
		for(int i=0;i<paces.length;i++){
			if(paces[i] >= 100) count++;
		}
		return count;
	}

	/**
	 * 同ratio 但是当base==0时,返回-1
	 * @param base
	 * @param parameter
	 * @return
	 */
	public static float ratioOrMinusOne(int base, int parameter) {
		return base==0 ? -1f : 1f * parameter / base; 
	}

}
