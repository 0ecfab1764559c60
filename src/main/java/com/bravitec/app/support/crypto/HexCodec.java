/*
 * Converts between byte arrays and lowercase hex strings, two digits per byte, high nibble first.
 */
package com.bravitec.app.support.crypto;

public abstract class HexCodec {

	public static String toHex(byte[] buf) {
		// Null or empty input gives null, not an empty string.
		if (buf == null || buf.length == 0) return null;

		char[] chars = new char[buf.length << 1];
		int i = 0;

		for (byte b : buf) {
			// Each nibble is kept as a value from 0 to 15, and toHexString later turns it into one
			// digit, so 0xAB becomes "ab".
			int c = (b & 0xf0) >> 4;
			chars[i++] = (char) c;
			chars[i++] = (char) (b & 0xf);
		}

		StringBuffer stringBuffer = new StringBuffer();
		for (int j = 0; j < chars.length; j++) {
			stringBuffer.append(Integer.toHexString(chars[j]));
		}
		return stringBuffer.toString();
	}

	public static byte[] fromHex(String hex) {
		if (hex == null || hex.trim().length() == 0) return null;

		// Each pass reads two digits, with the inner j++ taking the first, so "1f" gives 31;
		// digits may be in either case.
		byte[] buf = new byte[hex.length() >> 1];
		int i = 0;
		for (int j = 0; j < hex.length(); j++) {
			byte b = (byte) Character.digit(hex.charAt(j++), 16);
			b = (byte) (b << 4 | ((byte) Character.digit(hex.charAt(j), 16)));
			buf[i++] = b;
		}
		return buf;
	}

}
