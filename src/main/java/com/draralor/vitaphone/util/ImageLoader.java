/*
 * Decodes local images off the main thread and gives each result to a callback on the main thread.
 * A single static executor serves every instance, so decodes run one at a time in the order they
 * were requested.
 */
package com.draralor.vitaphone.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码本地图片，解码完成后在主线程回调
 */
public class ImageLoader {

	public interface ImageLoadCallback {
		/** params[0] 为原图路径 */
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 有缩略图时解码缩略图，否则按 ImageView 大小取样解码原图
	 */
	public void loadImage(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageLoadCallback callback) {
		// The size is read on the calling thread; before layout it is 0, so 256 is used instead.
		final int width = imageView.getWidth() > 0 ? imageView.getWidth() : 256;
		final int height = imageView.getHeight() > 0 ? imageView.getHeight() : 256;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
				final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// sourcePath is passed even when the thumbnail was decoded, and the
							// bitmap is null if decoding failed.
							callback.onImageLoaded(imageView, bitmap, sourcePath);
						}
					}
				});
			}
		});
	}
}
