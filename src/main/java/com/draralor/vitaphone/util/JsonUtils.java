/*
 * Reads typed values from an org.json JSONObject without throwing. Every getter catches the
 * failure, prints it and falls back to a default, an empty container or null. Numeric getters read
 * the value as a string and parse it, so numbers sent as JSON strings also work.
 */
package com.draralor.vitaphone.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理JSON解析的工具类。
 * 
 */
public class JsonUtils {

	public static float getFloat(JSONObject json, String name){
		return getFloat(json, name, 0);
	}
	
	/**
	 * A missing key parses the default's own text, so the default comes back. A value that fails
	 * to parse, such as "abc", also leaves defValue unchanged. {"t":"36.5"} gives 36.5f.
	 */
	public static float getFloat(JSONObject json, String name, float defValue){
		try {
			String s = (json.has(name) ? json.getString(name) : String.valueOf(defValue));
			defValue = Float.parseFloat(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue; 
	}
	
	public static long getLong(JSONObject json, String name, int defValue){
		long v = defValue;
		try {
			String s = (json.has(name) ? json.getString(name) : String.valueOf(defValue));
			v = Long.parseLong(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	/**
	 * Parsed with Integer.parseInt, so a value such as "72.5" fails and returns defValue.
	 */
	public static int getInt(JSONObject json, String name, int defValue){
		try {
			String s = (json.has(name) ? json.getString(name) : String.valueOf(defValue));
			defValue = Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defValue; 
	}
	
	public static long getLong(JSONObject json, String name){
		return getLong(json, name, 0);
	}
	
	public static int getInt(JSONObject json, String name){
		return getInt(json, name, 0);
	}
	
	/**
	 * 获得key对应的值，当json没有相应key的时候返回null值
	 * @param json
	 * @param field
	 * @return
	 */
    public static String getString(JSONObject json, String field) {
		// A missing key and a JSON null both give null. Only a JSONException gives the empty
		// string.
		String value = null;
		try {
			if (json.has(field) && !json.isNull(field)) {
				value = json.getString(field);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}

    public static JSONArray getJsonArray(JSONObject json, String field) {
		JSONArray array;
		try {
			if (json.has(field)) {
				array = json.getJSONArray(field);
			} else {
				array = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			array = new JSONArray();
		}
		return array;
	}
    
    public static JSONObject getJsonObject(JSONObject json, String field) {
		JSONObject result;
		try {
			if (json.has(field)) {
				result = json.getJSONObject(field);
			} else {
			    result = new JSONObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = new JSONObject();
		}
		return result;
	}

}
