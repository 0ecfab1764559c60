/*
 * Builds per-period average beans from a JSON trend response. createListFromJSONOArray walks the
 * array and passes each element to createBeanFromJSONObject. That method reads the keys tired,
 * ylzs, kynl, jsyl and period and copies them into a new bean through its setters. Both factories
 * return null, not an empty result, for null or empty input.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrvTrendJasonBean {

	private int avgjsyl;
	private int avgkynl;
	private int avgtired;
	private int avgylzs;
	private String period;
	
	/**
	 * 由 JSON 对象创建，对象为空时返回 null
	 */
	public static HrvTrendJasonBean createBeanFromJSONObject(JSONObject object) {
		HrvTrendJasonBean data = null;

		if (object != null && object.length() != 0) {
			
			// JSON keys differ from field names: tired fills avgtired, and ylzs, kynl and jsyl
			// fill the avg-prefixed field with the same suffix.
			int avgTired= JsonUtils.getInt(object, "tired");
			int avgYlzs = JsonUtils.getInt(object, "ylzs");
			int avgKynl = JsonUtils.getInt(object, "kynl");
			int avgJsyl = JsonUtils.getInt(object, "jsyl");
			
			String period = JsonUtils.getString(object, "period");			

			data = new HrvTrendJasonBean();
			data.setAvgjsyl(avgJsyl);
			data.setAvgkynl(avgKynl);
			data.setAvgtired(avgTired);
			data.setAvgylzs(avgYlzs);
			data.setPeriod(period);
			
		}

		return data;
	}

	public static List<HrvTrendJasonBean> createListFromJSONOArray(JSONArray array) {
		List<HrvTrendJasonBean> dataList = null;

		// A null or empty array returns null rather than an empty list, so callers must check for
		// null.
		if (array != null && array.length() != 0) {
			dataList = new ArrayList<HrvTrendJasonBean>();

			try {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject object = array.getJSONObject(i);
					// An element that is an empty object yields null from
					// createBeanFromJSONObject, and that null is still added to the list.
					dataList.add(createBeanFromJSONObject(object));
				}
			}
			catch (JSONException e) {
				// A JSONException ends the loop. The list is still returned, holding the beans
				// parsed before the failing index.
				e.printStackTrace();
			}
		}

		return dataList;
	}

	public int getAvgjsyl() {
		return avgjsyl;
	}

	public int getAvgkynl() {
		return avgkynl;
	}

	public int getAvgtired() {
		return avgtired;
	}

	public int getAvgylzs() {
		return avgylzs;
	}

	public String getPeriod() {
		return period;
	}
	
	public void setAvgjsyl(int avgjsyl) {
		this.avgjsyl = avgjsyl;
	}
	
	public void setAvgkynl(int avgkynl) {
		this.avgkynl = avgkynl;
	}
	
	public void setAvgtired(int avgtired) {
		this.avgtired = avgtired;
	}
	
	public void setAvgylzs(int avgylzs) {
		this.avgylzs = avgylzs;
	}
	
	public void setPeriod(String period) {
		this.period = period;
	}

	
	

}
