/*
 * Builds one medication event from JSON: the name plus a list of PlanEventSpace entries. Each
 * entry is made by PlanEventSpace.createFromJSONObject from one element of the "spaces" array.
 * Plan.createFromJSONObject calls this once for each element of its "planEvents" array.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用药事件
public class PlanEvent {

	private static final long serialVersionUID = 1L;

	private String name; // 药品名称
	private List<PlanEventSpace> spaces;

	public static PlanEvent createFromJSONObject(JSONObject jObject) {
		String name = JsonUtils.getString(jObject, "name");
		List<PlanEventSpace> spaces = new ArrayList<PlanEventSpace>();
		JSONArray items = JsonUtils.getJsonArray(jObject, "spaces");
		for (int i = 0; i < items.length(); ++i) {
			// An element that is not a JSON object is skipped without any log, unlike in Plan, so
			// the spaces list can be shorter than the array.
			try {
				PlanEventSpace space = PlanEventSpace
						.createFromJSONObject(items.getJSONObject(i));
				spaces.add(space);
			} catch (JSONException e) {
			}
		}
		PlanEvent event = new PlanEvent();
		event.setName(name);
		event.setSpaces(spaces);
		return event;
	}

	public String getName() {
		return name;
	}

	public List<PlanEventSpace> getSpaces() {
		return spaces;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpaces(List<PlanEventSpace> spaces) {
		this.spaces = spaces;
	}

}
