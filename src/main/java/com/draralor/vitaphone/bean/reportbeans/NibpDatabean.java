/*
 * Parses blood-pressure records from JSON. createListFromJSONOArray walks a JSONArray and calls
 * createBeanFromJSONObject for each element. That method reads eleven keys and copies them into a
 * new bean through its setters. Both factories return null for null or empty input. The JSON key
 * device is stored in the field device but exposed through getDeviceType and setDeviceType.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NibpDatabean {

	private String category;
	private int device;
	private int dia;
	private long ets;
	private long sts;
	private int sys;
	private long time;
	private long ts;
	private long fid;
	private String rtFile;
	private String username;
		
	
	public static NibpDatabean createBeanFromJSONObject(JSONObject object) {
		NibpDatabean data = null;

		// A null or empty object returns null instead of a bean holding default values.
		if (object != null && object.length() != 0) {
			String username= JsonUtils.getString(object, "username");
			int device= JsonUtils.getInt(object, "device");
			long sts= JsonUtils.getLong(object, "sts");
			long ets= JsonUtils.getLong(object, "ets");
			long time= JsonUtils.getLong(object, "time");
			long ts= JsonUtils.getLong(object, "ts");
			int sys= JsonUtils.getInt(object, "sys");
			int dia= JsonUtils.getInt(object, "dia");
			long fid= JsonUtils.getLong(object, "fid");
			String rtFile= JsonUtils.getString(object, "rtFile");
			String category= JsonUtils.getString(object, "category");
			

			

			// Every key read above is copied in. device goes through setDeviceType, and the rest
			// use setters named after their keys.
			data = new NibpDatabean();
			data.setCategory(category);
			data.setDeviceType(device);
			data.setDia(dia);
			data.setEts(ets);
			data.setSts(sts);
			data.setSys(sys);
			data.setFid(fid);
			data.setTime(time);
			data.setUsername(username);
			data.setRtFile(rtFile);
			data.setTs(ts);
			
		}

		return data;
	}

	/**
	 * Builds a LinkedList whose entries keep the array's element order.
	 */
	public static LinkedList<NibpDatabean> createListFromJSONOArray(JSONArray array) {
		LinkedList<NibpDatabean> dataList = null;

		// A null or empty array returns null rather than an empty list.
		if (array != null && array.length() != 0) {
			dataList = new LinkedList<NibpDatabean>();

			try {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject object = array.getJSONObject(i);
					// An element that is an empty object yields null from
					// createBeanFromJSONObject, and that null is added as-is.
					dataList.add(createBeanFromJSONObject(object));
				}
			}
			catch (JSONException e) {
				// A JSONException stops parsing. The beans already added are kept, and the partial
				// list is returned.
				e.printStackTrace();
			}
		}

		return dataList;
	}


	public String getCategory() {
		return category;
	}

	/**
	 * Returns the field device, filled from the JSON key device.
	 */
	public int getDeviceType() {
		return device;
	}

	public int getDia() {
		return dia;
	}

	public long getEts() {
		return ets;
	}

	public long getFid() {
		return fid;
	}


	public String getRtFile() {
		return rtFile;
	}

	public long getSts() {
		return sts;
	}

	public int getSys() {
		return sys;
	}

	public long getTime() {
		return time;
	}

	public long getTs() {
		return ts;
	}

	public String getUsername() {
		return username;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDeviceType(int device) {
		this.device = device;
	}

	public void setDia(int dia) {
		this.dia = dia;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public void setRtFile(String rtFile) {
		this.rtFile = rtFile;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}

	public void setSys(int sys) {
		this.sys = sys;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	
	
}
