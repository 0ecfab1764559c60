/*
 * Re-encodes an image file as a smaller JPEG at destPath.
 */
package com.draralor.vitaphone.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageCompressor {

	/**
	 * 把 srcPath 的图片压缩成不超过 maxSize KB 的 JPEG，写到 destPath
	 */
	public static void compress(String srcPath, int maxSize, String destPath) {
		// The image is decoded at about 1280 pixels per side before any quality steps, so large
		// photos shrink first; if decoding fails, no file is written.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(srcPath, 1280, 1280);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 from 90 while the bytes exceed maxSize KB (200 means 204800 bytes);
		// the result at quality 10 is written whatever its size.
		while (out.size() > maxSize * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		try {
			FileOutputStream fos = new FileOutputStream(destPath);
			out.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
