/*
 * Scans the image media store and groups the images by bucket, caching the result in a
 * process-wide singleton. init must supply a ContentResolver before the first getImagesBucketList
 * call, and again after release, because release clears it. Later calls reuse the cached groups
 * unless refresh is true.
 */
package com.draralor.vitaphone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取图片，按相册（bucket）分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver contentResolver;
	/**
	 * LinkedHashMap keeps buckets in the order they are first seen; because the query is newest
	 * first, the bucket holding the most recent image comes first.
	 */
	private final Map<String, ItemGroup> buckets = new LinkedHashMap<String, ItemGroup>();
	private boolean built = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		contentResolver = context.getContentResolver();
	}

	/**
	 * 相册列表；refresh 为 true 或尚未读取时重新扫描媒体库
	 */
	public List<ItemGroup> getImagesBucketList(boolean refresh) {
		if (refresh || !built) {
			buildBuckets();
		}
		// The list is a fresh copy, but the ItemGroup objects in it are the cached ones, and the
		// next scan replaces them.
		return new ArrayList<ItemGroup>(buckets.values());
	}

	private void buildBuckets() {
		buckets.clear();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves an empty result that still counts as built, so there is no rescan
		// until refresh is requested.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				ItemGroup group = buckets.get(bucketId);
				if (group == null) {
					group = new ItemGroup();
					group.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					group.items = new ArrayList<ImageItem>();
					buckets.put(bucketId, group);
				}
				ImageItem item = new ImageItem();
				item.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
				item.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
				group.items.add(item);
			}
			cursor.close();
		}
		built = true;
	}

	/** 释放扫描结果和 ContentResolver */
	public void release() {
		buckets.clear();
		built = false;
		contentResolver = null;
	}
}
