/*
 * Turns a Uri into a filesystem path. A file Uri gives its path directly. Any other Uri is queried
 * through the ContentResolver for the media DATA column, and the path is read from the first row
 * only.
 */
package com.draralor.vitaphone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转为本地文件路径
 */
public class UriUtils {

	/** file:// 取路径；content:// 查询媒体库的 DATA 列，查不到时为 null */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
