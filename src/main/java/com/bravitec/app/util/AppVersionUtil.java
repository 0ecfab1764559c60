/*
 * Reads the package's version name and code, the platform's per-app device id and the build
 * figures. It combines them into a user agent string and a version key, and lookup failures fall
 * back to empty text or 0.
 */
package com.bravitec.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.bravitec.app.support.Md5Utils;

/**
 * The app's version figures and the device's identity, as sent to the server.
 */
public class AppVersionUtil {

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached only if the app's own package cannot be found. Callers then see "" or 0.
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * The platform's id of this device for this app; empty when it has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getUserAgent(Context context) {
		// For package name p, version 1.0, release 10 and model M, this gives "p/1.0 (Android 10;
		// M)".
		return context.getPackageName() + "/" + getVersionName(context) + " (Android "
				+ getPhoneVersion() + "; " + getPhoneModel() + ")";
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * A 24-character key of this app's package and version.
	 */
	public static String getVersionKey(Context context) {
		// Package name p with version code 7 hashes the string "p7". substring requires the digest
		// text to be at least 24 characters long.
		return Md5Utils.md5(context.getPackageName() + getVersionCode(context)).substring(0, 24);
	}
}
