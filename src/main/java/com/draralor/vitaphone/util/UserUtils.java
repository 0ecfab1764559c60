/*
 * Keeps the logged-in user's session values behind static getters and setters that every caller
 * shares. Account, passwords, pid, aid, the per-friend vids, the IM credentials and the IM and
 * friends-refresh flags are written to Prefs under the fixed keys below, so a save from anywhere
 * is seen by every later get. The three version strings are held only in static fields, and
 * nothing here writes them to Prefs.
 */
package com.draralor.vitaphone.util;

import com.bravitec.app.support.Prefs;

/**
 * 当前登录用户的会话信息（账号、密码、pid、aid、IM 账号与状态、版本信息）。
 * 需要跨次启动保留的值存在 Prefs（以包名命名的 SharedPreferences）中。
 */
public class UserUtils {
	private static final String KEY_ACCOUNT = "user_account";
	private static final String KEY_PASSWORD = "user_password";
	private static final String KEY_MD5_PASSWORD = "user_md5_password";
	private static final String KEY_PID = "user_pid";
	private static final String KEY_AID = "user_aid";
	/**
	 * Joined with a friend's aid string to give one key per friend; for example, aid "42" gives
	 * key "user_vid_42".
	 */
	private static final String KEY_VID_PREFIX = "user_vid_";
	private static final String KEY_IM_ACCOUNT = "im_account";
	private static final String KEY_IM_PASSWORD = "im_password";
	private static final String KEY_IM_LOGGED_IN = "im_logged_in";
	private static final String KEY_IM_CONNECTED = "im_connected";
	private static final String KEY_FRIENDS_REFRESH = "friends_refresh_needed";

	// 版本信息每次启动时重新设置
	private static String appVersion;
	/**
	 * Like appVersion, this and phoneType are never written to Prefs, so their getters return null
	 * in a new process until the setters run again.
	 */
	private static String androidVersion;
	private static String phoneType;

	public static void saveAccount(String account) {
		Prefs.putString2(KEY_ACCOUNT, account);
	}

	public static String getSavedAccount() {
		return Prefs.getString2(KEY_ACCOUNT);
	}

	/** null 清除保存的密码（退出登录） */
	public static void savePassword(String password) {
		Prefs.putString2(KEY_PASSWORD, password);
	}

	public static String getSavedPassword() {
		return Prefs.getString2(KEY_PASSWORD);
	}

	public static void saveMd5Password(String md5Password) {
		Prefs.putString2(KEY_MD5_PASSWORD, md5Password);
	}

	public static void savePid(long pid) {
		Prefs.putLong2(KEY_PID, pid);
	}

	public static long getPid() {
		return Prefs.getLong3(KEY_PID);
	}

	public static void saveAid(long aid) {
		Prefs.putLong2(KEY_AID, aid);
	}

	public static long getAid() {
		return Prefs.getLong3(KEY_AID);
	}

	/** 保存与好友 aid 对应的会话（问诊）id */
	public static void saveVid(long vid, String aid) {
		// The aid only picks the key, so saving again for the same aid overwrites the earlier vid.
		Prefs.putLong2(KEY_VID_PREFIX + aid, vid);
	}

	/** 与好友 aid 对应的会话 id，没有时为 0 */
	public static long getVid(String aid) {
		return Prefs.getLong3(KEY_VID_PREFIX + aid);
	}

	public static void setImAccount(String imAccount) {
		Prefs.putString2(KEY_IM_ACCOUNT, imAccount);
	}

	public static String getImAccount() {
		return Prefs.getString2(KEY_IM_ACCOUNT);
	}

	public static void setImPassword(String imPassword) {
		Prefs.putString2(KEY_IM_PASSWORD, imPassword);
	}

	public static String getImPassword() {
		return Prefs.getString2(KEY_IM_PASSWORD);
	}

	public static void setImLoggedIn(boolean loggedIn) {
		Prefs.putBoolean2(KEY_IM_LOGGED_IN, loggedIn);
	}

	public static boolean isImLoggedIn() {
		return Prefs.getBoolean2(KEY_IM_LOGGED_IN);
	}

	public static void setImConnected(boolean connected) {
		Prefs.putBoolean2(KEY_IM_CONNECTED, connected);
	}

	/**
	 * The flag stays as last set until it is set again; isFriendsRefreshNeeded only reads it and
	 * does not clear it.
	 */
	public static void setFriendsRefreshNeeded(boolean refreshNeeded) {
		Prefs.putBoolean2(KEY_FRIENDS_REFRESH, refreshNeeded);
	}

	public static boolean isFriendsRefreshNeeded() {
		return Prefs.getBoolean2(KEY_FRIENDS_REFRESH);
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAndroidVersion(String version) {
		androidVersion = version;
	}

	public static String getAndroidVersion() {
		return androidVersion;
	}

	public static void setPhoneType(String type) {
		phoneType = type;
	}

	public static String getPhoneType() {
		return phoneType;
	}
}
