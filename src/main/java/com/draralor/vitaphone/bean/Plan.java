/*
 * Builds a medication plan from a JSON object. createFromJSONObject reads the name, the start date
 * and the day count, then passes each element of the "planEvents" array to
 * PlanEvent.createFromJSONObject. That call in turn builds the event's PlanEventSpace entries, so
 * one pass yields a tree of plan, events and spaces.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用药计划
public class Plan {

	private Calendar startDate; // 开始日期
	private int tipDuration; // 提醒用药时间
	private int duration; // 用药天数
	/**
	 * Holds only the events that parsed. An array element that is not a JSON object is printed and
	 * dropped, so this list can be shorter than the "planEvents" array.
	 */
	private List<PlanEvent> events;
	/**
	 * The factory never sets state or tipDuration, so they stay null and 0 until their setters are
	 * called.
	 */
	private String state;
	private String name;

	public static Plan createFromJSONObject(JSONObject jObject) {
		String name = JsonUtils.getString(jObject, "name");
		String startTime = JsonUtils.getString(jObject, "startDate");
		int duration = JsonUtils.getInt(jObject, "duration");
		List<PlanEvent> events = new ArrayList<PlanEvent>();
		JSONArray items = JsonUtils.getJsonArray(jObject, "planEvents");
		for (int i = 0; i < items.length(); ++i) {
			try {
				PlanEvent event = PlanEvent
						.createFromJSONObject(items.getJSONObject(i));
				events.add(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Plan plan = new Plan();
		// The start date string must match "yyyy-MM-dd". DateUtil turns it into milliseconds and
		// then into a Calendar.
		plan.setStartDate(DateUtil.toCalendar(DateUtil.parseToMillis(startTime,
				"yyyy-MM-dd")));
		plan.setName(name);
		plan.setDuration(duration);
		plan.setEvents(events);
		return plan;
	}

	public int getDuration() {
		return duration;
	}

	public List<PlanEvent> getEvents() {
		return events;
	}

	public String getName() {
		return name;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public String getState() {
		return state;
	}

	public int getTipDuration() {
		return tipDuration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setEvents(List<PlanEvent> events) {
		this.events = events;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTipDuration(int tipDuration) {
		this.tipDuration = tipDuration;
	}

}
