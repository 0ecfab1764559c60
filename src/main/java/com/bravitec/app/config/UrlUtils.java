/*
 * Builds request URLs: getString formats a string resource, resolveUrl prefixes relative ones with
 * baseUrl, and encodeUrl percent-encodes spaces and non-ASCII characters. setBaseUrl must run
 * before a relative URL is resolved, since a null baseUrl is concatenated as "null".
 */
package com.bravitec.app.config;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;

public class UrlUtils {
	private static String baseUrl;
	
	public static String getBaseUrl() {
		return baseUrl;
	}

	public static String getString(Resources res, int resId, Object[] formatArgs) {

		if (formatArgs != null) {
			return res.getString(resId, formatArgs);
		} else {
			return res.getString(resId);
		}

	}

	public static String resolveUrl(String url) {
		// Any URL whose lowercase form starts with http is kept as is; everything else is treated
		// as a path below baseUrl.
		if (!url.toLowerCase().startsWith("http")
				&& !url.toLowerCase().startsWith("https")) {
			url = getBaseUrl() + url;

		}

		return url;
	}

	public static String encodeUrl(String urlString) {

		char c;
		StringBuffer sb = new StringBuffer();
		int len = urlString.length();
		for (int i = 0; i < len; i++) {
			c = urlString.charAt(i);
			// ASCII characters, including '%', pass through unchanged, so already-encoded
			// sequences stay intact.
			if (c == ' ') {
				sb.append("%20");
				continue;
			}
			if (c < 128) {
				sb.append(c);
			}

			else {

				// convert the non-ascii characters to byte form
				String s = String.valueOf(c);
				byte[] bbuf = new byte[0];
				try {
					bbuf = s.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				for (int j = 0; j < bbuf.length; j++) {

					sb.append('%');

					// Masking before the shift handles negative bytes: 'é' encodes as bytes C3 A9,
					// and C3 (-61 as a byte) gives 0xC0, then 12, i.e. 'C', so 'é' becomes
					// "%C3%A9".
					sb.append("0123456789ABCDEF".charAt((bbuf[j] & 0xf0) >> 4));

					sb.append("0123456789ABCDEF".charAt(bbuf[j] & 0xf));

				}

			}

		}

		return sb.toString();

	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}
}
