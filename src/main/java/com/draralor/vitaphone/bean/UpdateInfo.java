/*
 * Describes an available app update parsed from a server JSON object: download path and file name,
 * app name and type, language, version name and code, minimum API, change log, checksum and force
 * flag. createFromJSONObject is the only parser here, and it fills fields through the setters.
 * updateState, whose values match the three UPDATE_STATE constants, and device can only be set
 * through their setters.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {

	/**
	 * 升级状态 有新版
	 */
	public static final int UPDATE_STATE_NEW = 1;

	/**
	 * 升级状态下载中
	 */
	public static final int UPDATE_STATE_DOWNLOAD_ING = 2;

	/**
	 * 升级状态 无新版
	 */
	public static final int UPDATE_STATE_NOT_NEW = 0;

	/**
	 * apk下载地址
	 */
	private String apkPath;

	/**
	 * apk名称
	 */
	private String apkName;

	/**
	 * 应用名称
	 */
	private String appName;

	/**
	 * 语言
	 */
	private String lang;

	/**
	 * 所在设备类型
	 */
	private String device;

	/**
	 * 布尔值，是否强制更新
	 */
	private boolean isforce;

	/**
	 * 修改日志
	 */
	private String log;

	/**
	 * 应用类型
	 */
	private String appType;

	/**
	 * 版本名称
	 */
	private String verName;

	/**
	 * 版本号
	 */
	private int verCode;

	/**
	 * 最低API
	 */
	private int minApi;

	/**
	 * 升级状态
	 */
	private int updateState;

	/**
	 * Filled from the JSON key checksum.
	 */
	private String md5;

	/**
	 * Starting point for createFromJSONObject; booleans stay false and numbers stay 0 until a
	 * setter runs.
	 */
	public UpdateInfo() {

	}

	public static UpdateInfo createFromJSONObject(JSONObject jsonObject) {
		UpdateInfo updateInfo = null;
		// A null object gives null. device is never read from JSON, and updateState
		// stays 0, which equals UPDATE_STATE_NOT_NEW.
		if (jsonObject == null) {
			return null;
		}
		updateInfo = new UpdateInfo();
		// Keys are lower-case forms of the field names, such as appname, vername and minapi; only
		// md5 comes from a key with a different name, checksum.
		String appName = JsonUtils.getString(jsonObject, "appname");
		String apkPath = JsonUtils.getString(jsonObject, "apkpath");
		String apkName = JsonUtils.getString(jsonObject, "apkname");
		String lang = JsonUtils.getString(jsonObject, "lang");
		String appType = JsonUtils.getString(jsonObject, "apptype");
		String verName = JsonUtils.getString(jsonObject, "vername");
		int verCode = JsonUtils.getInt(jsonObject, "vercode");
		int minApi = JsonUtils.getInt(jsonObject, "minapi");
		String log = JsonUtils.getString(jsonObject, "log");
		String md5 = JsonUtils.getString(jsonObject, "checksum");
		// The force flag arrives as an integer: 0 means false, and any other value, such as 1 or
		// 2, means true.
		int isforce = JsonUtils.getInt(jsonObject, "isforce");
		if (isforce == 0) {
			updateInfo.setIsforce(false);
		} else {
			updateInfo.setIsforce(true);
		}
		updateInfo.setMd5(md5);
		updateInfo.setApkName(apkName);
		updateInfo.setApkPath(apkPath);
		updateInfo.setAppName(appName);
		updateInfo.setLang(lang);
		updateInfo.setAppType(appType);
		updateInfo.setVerName(verName);
		updateInfo.setVerCode(verCode);
		updateInfo.setMinApi(minApi);
		updateInfo.setLog(log);
		return updateInfo;
	}

	public String getApkName() {
		return apkName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppType() {
		return appType;
	}

	public String getDevice() {
		return device;
	}

	public String getLang() {
		return lang;
	}

	public String getLog() {
		return log;
	}

	public String getMd5() {
		return md5;
	}

	public int getMinApi() {
		return minApi;
	}

	public int getUpdateState() {
		return updateState;
	}

	public int getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public boolean isforce() {
		return isforce;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setIsforce(boolean isforce) {
		this.isforce = isforce;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMinApi(int minApi) {
		this.minApi = minApi;
	}

	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	@Override
	public String toString() {
		// isforce and md5 are left out of this text.
		return "UpdateInfo{apkName='" + apkName + "', appName='" + appName + "', apkPath='" + apkPath + "', lang='" + lang + "', device='" + device + "', log='" + log + "', appType='" + appType + "', verName='" + verName + "', verCode=" + verCode + ", minApi=" + minApi
				+ ", updateState=" + updateState + "}";
	}

}
