/*
 * Tests a single bit: isBitSet(5, 2) shifts 5 down to 1, so it returns true.
 */
package com.draralor.vitaphone.util;

public class BitUtil {

	/** value 的第 bit 位（从 0 开始）是否为 1 */
	public static boolean isBitSet(int value, int bit) {
		return ((value >> bit) & 1) == 1;
	}
}
