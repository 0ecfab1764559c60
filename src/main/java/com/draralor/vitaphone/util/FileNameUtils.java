/*
 * Takes the text after the last dot: "a.b.jpg" gives "jpg".
 */
package com.draralor.vitaphone.util;

public class FileNameUtils {

	/** 最后一个 . 之后的扩展名，没有时为空串 */
	public static String getFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}
}
