/*
 * Reads and writes watch binding data, measurement settings and per-account flags through Prefs,
 * each under a fixed key. Per-account values use a key prefix followed by the account, so every
 * account has its own entry. Upgrade progress uses a key from the caller plus a suffix. Where a
 * getter passes a default, that value comes back when nothing was stored.
 */
package com.draralor.vitaphone.util;

import com.bravitec.app.support.Prefs;

/**
 * 手表（设备）绑定信息、测量设置以及按账号保存的标记，存在 Prefs 中。
 */
public class DevicePrefs {
	private static final String KEY_DEVICE_MAC = "device_mac";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_DEVICE_NAME = "device_name";
	private static final String KEY_DEVICE_TYPE = "device_type";
	private static final String KEY_DEVICE_ACCOUNT = "device_account";
	private static final String KEY_BIND_STATE = "device_bind_state";
	private static final String KEY_MEASURE_MODE = "measure_mode";
	private static final String KEY_ECG_VISIBLE = "ecg_visible";
	/**
	 * Prefixes are joined to the account: KEY_MINUTES with account "abc" gives "minutes_abc".
	 */
	private static final String KEY_MINUTES = "minutes_";
	private static final String KEY_NEW_FRIEND = "new_friend_";
	private static final String KEY_NEW_MESSAGE_FLAG = "new_message_flag_";
	private static final String KEY_NEW_MESSAGE_TIME = "new_message_time_";
	/**
	 * Suffixes are added to a key from the caller: saveProgress("fw", 2, 5) stores 2 under
	 * "fw_stage" and 5 under "fw_batch".
	 */
	private static final String KEY_STAGE = "_stage";
	private static final String KEY_BATCH = "_batch";

	/** 绑定手表的蓝牙地址 */
	public static void saveDeviceMac(String mac) {
		Prefs.putString2(KEY_DEVICE_MAC, mac);
	}

	public static String getDeviceMac() {
		return Prefs.getString2(KEY_DEVICE_MAC);
	}

	public static void saveDeviceId(String deviceId) {
		Prefs.putString2(KEY_DEVICE_ID, deviceId);
	}

	public static String getDeviceId() {
		return Prefs.getString2(KEY_DEVICE_ID);
	}

	public static void saveDeviceName(String name) {
		Prefs.putString2(KEY_DEVICE_NAME, name);
	}

	public static void saveDeviceType(int type) {
		Prefs.putInt2(KEY_DEVICE_TYPE, type);
	}

	public static int getDeviceType() {
		return Prefs.getInt2(KEY_DEVICE_TYPE, 0);
	}

	/** 绑定手表时的账号 */
	public static void saveAccount(String account) {
		Prefs.putString2(KEY_DEVICE_ACCOUNT, account);
	}

	public static void saveBindState(int state) {
		Prefs.putInt2(KEY_BIND_STATE, state);
	}

	/** 0 连续测量，1 动态测量 */
	public static void setMeasureMode(int mode) {
		Prefs.putInt2(KEY_MEASURE_MODE, mode);
	}

	public static int getMeasureMode() {
		// Returns 0 when no mode was saved, which is the same as the continuous mode value.
		return Prefs.getInt2(KEY_MEASURE_MODE, 0);
	}

	/** 是否显示心电波形，默认显示 */
	public static void setEcgVisible(boolean visible) {
		Prefs.putBoolean2(KEY_ECG_VISIBLE, visible);
	}

	public static boolean getEcgVisible() {
		// Defaults to true, so the waveform shows until it is turned off.
		return Prefs.getBooleanOr(KEY_ECG_VISIBLE, true);
	}

	/** 账号剩余的服务分钟数 */
	public static void setMinutes(String account, int minutes) {
		Prefs.putInt2(KEY_MINUTES + account, minutes);
	}

	public static int getMinutes(String account) {
		return Prefs.getInt2(KEY_MINUTES + account, 0);
	}

	/** 账号是否有新的好友（邀请） */
	public static void setNewFriend(String account, boolean hasNew) {
		Prefs.putBoolean2(KEY_NEW_FRIEND + account, hasNew);
	}

	public static boolean hasNewFriend(String account) {
		return Prefs.getBoolean2(KEY_NEW_FRIEND + account);
	}

	public static void setNewMessageFlag(String account, int flag) {
		Prefs.putInt2(KEY_NEW_MESSAGE_FLAG + account, flag);
	}

	public static void setNewMessageTime(String account, long time) {
		Prefs.putLong2(KEY_NEW_MESSAGE_TIME + account, time);
	}

	/** 记录升级进度：阶段与已完成的批次号 */
	public static void saveProgress(String key, int stage, int batch) {
		// Stage and batch are written as two separate entries under the same key from the caller.
		Prefs.putInt2(key + KEY_STAGE, stage);
		Prefs.putInt2(key + KEY_BATCH, batch);
	}

	public static int getStage(String key) {
		return Prefs.getInt2(key + KEY_STAGE, 0);
	}

	/** 账号的余额，即该账号剩余的服务分钟数 */
	public static int encode(String account) {
		// Reads the same entry as getMinutes, so it also gives 0 for an account with nothing
		// stored.
		return getMinutes(account);
	}
}
