/*
 * Decodes local images scaled down by a power of two, and keeps the shared list of photos picked
 * for upload. Both decoders first read only the bounds, choose a sample size from them, and then
 * decode the pixels.
 */
package com.draralor.vitaphone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片解码，以及病历上传时选中的图片（相册选取和拍照都加入这里）
 */
public class BitmapUtils {

	/** 当前选中的图片：相册、拍照加入，九宫格显示，上传后清空 */
	public static List<ImageItem> selectedPhotos = new ArrayList<ImageItem>();

	/** 边长不超过 1000 像素的缩略解码 */
	public static Bitmap loadBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = sampleSize(options, 1000, 1000);
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 按目标宽高取样解码 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0) {
			return sample;
		}
		// Doubles until both sides fit: 4000x3000 with a 1000x1000 target goes 1, 2, 4, giving
		// 1000x750. A target that is not positive returns 1.
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		return sample;
	}
}
