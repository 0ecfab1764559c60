/*
 * Holds one body-temperature reading with its account, device type, measure type and time span. It
 * also builds such readings from server JSON: createListFromJSONOArray walks an array and passes
 * each element to createBeanFromJSONObject, which maps JSON keys onto constructor arguments.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempDataBean {
	// 体温
	private int temp;

	// 测量开始时间
	private long startTime;

	// 测量结束时间
	private long stopTime;

	// 设备类型
	private int deviceType;

	// 测量类型
	private String measureType;

	private String account;

	public TempDataBean() {
	}

	public TempDataBean(String account, int temp, int deviceType, String measureType, long startTime, long stopTime) {
		super();
		this.account = account;
		this.temp = temp;
		this.deviceType = deviceType;
		this.measureType = measureType;
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	/**
	 * 使用Json数据创建对象
	 */
	public static TempDataBean createBeanFromJSONObject(JSONObject jsonObject) {
		// A null or empty object gives null, so a list built from an array can hold null entries.
		TempDataBean bean = null;
		if (jsonObject != null && jsonObject.length() != 0) {
			// JSON keys differ from field names: username becomes account, and category becomes
			// measureType.
			String account = JsonUtils.getString(jsonObject, "username");
			int temp = JsonUtils.getInt(jsonObject, "temp");
			// Unlike the other reads, device is read with an extra argument of 1.
			int s_device = JsonUtils.getInt(jsonObject, "device", 1);
			String category = JsonUtils.getString(jsonObject, "category");
			// Start and stop time both read the ts key, so the bean gets equal startTime and
			// stopTime.
			long stime = JsonUtils.getLong(jsonObject, "ts");
			long etime = JsonUtils.getLong(jsonObject, "ts");
			bean = new TempDataBean(account, temp, s_device, category, stime, etime);
		}
		return bean;
	}

	public static LinkedList<TempDataBean> createListFromJSONOArray(JSONArray jsonArray) {
		LinkedList<TempDataBean> userList = null;
		// A null or empty array returns null, not an empty list, so callers must check for null.
		if (jsonArray != null && jsonArray.length() != 0) {
			userList = new LinkedList<TempDataBean>();
			// If getJSONObject throws partway through, the loop stops and the items parsed so far
			// are returned; failing at index 2 of 5 gives a two-element list.
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					userList.add(TempDataBean.createBeanFromJSONObject(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	public String getAccount() {
		return account;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getMeasureType() {
		return measureType;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public int getTemp() {
		return temp;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setMeasureType(String measureType) {
		this.measureType = measureType;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	@Override
	public String toString() {
		return "TempDataBean [account=" + account + ", temp=" + temp + ", deviceType=" + deviceType + ", measureType=" + measureType + ", startTime=" + startTime + ", stopTime=" + stopTime + "]";
	}

}
