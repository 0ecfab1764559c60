/*
 * Computes MD5 digests of file contents and strings as uppercase hex, and checks a file against an
 * expected digest.
 */
package com.bravitec.app.support;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * 对文件全文生成MD5摘要
	 *
	 * @param filepath
	 *            要加密的文件
	 * @return MD5摘要码
	 */
	public static String md5OfFile(String filepath) {
		FileInputStream in;
		// Stays null when the file cannot be opened or read, so callers must handle null.
		String result = null;
		try {
			in = new FileInputStream(filepath);
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of file, ending the loop.
			while ((len = in.read(buffer)) > 0) {
				// /该对象通过使用 update（）方法处理数据
				md.update(buffer, 0, len);
			}
			in.close();
			// 对于给定数量的更新数据，digest 方法只能被调用一次。在调用 digest 之后，MessageDigest
			// 对象被重新设置成其初始状态。
			result = toHex(md.digest());
		} catch (Exception e) {
			System.out.println("error");
		}
		return result;

	}

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Writes two characters per byte, high nibble first: 0x3C gives "3C" and -1 (0xFF) gives "FF",
	 * because masking with 0xf0 before the shift drops the sign bits.
	 */
	public static String toHex(byte[] bytes) {

		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// 取出这个字节的高4位，然后与1111（0xf）进行与运算，得到一个0-15的数，
			// 对照HEX_DIGITS数组，就能得到对应的16进制字符
			builder.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			// 取出这个字节的低4位，然后与1111（0xf）进行与运算，得到一个0-15的数，
			// 对照HEX_DIGITS数组，就能得到对应的16进制字符
			builder.append(HEX_DIGITS[bytes[i] & 0x0f]);

		}
		return builder.toString();
	}

	/**
	 * 判断文件的md5校验码是否相同
	 *
	 * @param md5
	 *            原始md5校验码
	 * @param filepath
	 *            待校验文件路径
	 * @return 是否相同
	 */
	public static boolean equalsMd5(String md5, String filepath) {
		if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(filepath))
			return false;
		String utilMd5 = md5OfFile(filepath);
		// The comparison ignores case, so a lowercase expected digest still matches; a null file
		// digest gives false.
		return md5.equalsIgnoreCase(utilMd5);
	}

	public static String md5(String str) {
		String result = null;
		try {
			result = new String(str);
			java.security.MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the bytes in the platform default charset; if MD5 is unavailable, the result
			// is the copy of the input made above.
			result = toHex(md.digest(str.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

}
