/*
 * Reports whether a code is in a fixed int table by linear scan, stopping at the first match.
 */
package com.bravitec.app.config;

public class IntLookup {
	private final static int[] values = new int[] {};

	public static boolean contains(int code) {
		boolean result = false;
		for (int i = 0; i < values.length; i++) {
			if(code == values[i]) {
				result = true;
				break;
			}
		}

		return result;
	}
}
