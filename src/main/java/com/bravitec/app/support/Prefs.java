/*
 * Fronts SharedPreferences with a static map: writes update the map and then commit synchronously,
 * and reads try the map before storage, caching what they load. All public methods are
 * synchronized on the class, which serializes map access and commits.
 */
package com.bravitec.app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravitec.app.AppContext;

import java.util.HashMap;
import java.util.Map;

public class Prefs {
	static final String TAG = Prefs.class.getSimpleName();
	private static String prefsName;
	private static Map<String, Object> cache = new HashMap<>();
	
	private static SharedPreferences.Editor editor() {
		return preferences().edit();
	}

	public synchronized static String getString2(String key) {
		String r = (String) cache.get(key);
		// An empty cached string is treated as absent, and only non-empty strings are cached, so
		// "" is read from storage every time.
		if (TextUtils.isEmpty(r)) {
			r = preferences().getString(key, null);
			if (!TextUtils.isEmpty(r)) {
				cache.put(key, r);
			}
		}
		return r;
	}

	public synchronized static void putInt2(String key, int value) {
		cache.put(key, value);
		editor().putInt(key, value).commit();
	}

	public synchronized static void putLong2(String key, long value) {
		cache.put(key, value);
		editor().putLong(key, value).commit();
	}

	public synchronized static void putString2(String key, String value) {
		cache.put(key, value);
		editor().putString(key, value).commit();
	}

	public synchronized static void putBoolean2(String key, boolean value) {
		cache.put(key, value);
		editor().putBoolean(key, value).commit();
	}

	public synchronized static int getInt2(String key, int def) {
		try {
			Object o = cache.get(key);
			// Zero counts as not cached. A cached value of another type throws ClassCastException
			// here and falls through to storage.
			if (o != null && (Integer) o != 0) 
				return (int) o;
		} catch (Exception e) {
		}

		int r = preferences().getInt(key, def);
		// The value is cached even when it is the default: getInt2("k", 5) with nothing stored
		// caches 5, and a later getInt2("k", 7) returns 5.
		if (r != 0) cache.put(key, r);
		return r;
	}

	public synchronized static long getLong3(String key) {
		return getLong2(key, 0);
	}

	public synchronized static long getLong2(String key, long def) {
		try {
			Object o = cache.get(key);
			if (o != null && (long) o != 0) 
				return (long  ) o;
		} catch (Exception e) {
		}

		long r = preferences().getLong(key, def);
		if (r != 0) cache.put(key, r);
		return r;
	}

	public synchronized static boolean getBoolean2(String key){
		return getBooleanOr(key, false);
	}

	public synchronized static boolean getBooleanOr(String key, boolean or) {
		try {
			Object o = cache.get(key);
			// the cached value is only type-checked; the stored preference is always read
			if (o != null)
				((Boolean) o).booleanValue();
		} catch (Exception e) {
		}

		boolean r = preferences().getBoolean(key, or);
		// Unlike the int and long getters, this caches the result even when it is false or the
		// default.
		cache.put(key, r);
		return r;
	}

	private static Context appContext() {
		return AppContext.getContext();
	}

	private static SharedPreferences preferences() {
		final Context appContext = appContext();

		// The name is set from the package on first use and kept afterwards.
		if (TextUtils.isEmpty(prefsName))
			prefsName = appContext.getPackageName();
		
		return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
}
