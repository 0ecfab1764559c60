/*
 * Stores the medicine library's last update time, in milliseconds, through Prefs under one fixed
 * key.
 */
package com.draralor.vitaphone.util;

import com.bravitec.app.support.Prefs;

/**
 * 应用设置
 */
public class SettingUtils {
	private static final String KEY_MEDICINE_UPDATE_TIME = "medicine_update_time";

	/** 药品库上次更新的时间（毫秒） */
	public static long getMedicineUpdateTime() {
		return Prefs.getLong3(KEY_MEDICINE_UPDATE_TIME);
	}

	public static void setMedicineUpdateTime(long time) {
		Prefs.putLong2(KEY_MEDICINE_UPDATE_TIME, time);
	}
}
