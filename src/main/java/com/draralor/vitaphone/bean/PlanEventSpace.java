/*
 * Describes one dosing slot of a plan event. The factory reads "startTime", "duration" and "count"
 * from JSON and stores the time as a Calendar. It never sets tipDuration, which stays 0 until
 * setTipDuration is called.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.JsonUtils;

import java.util.Calendar;

import org.json.JSONObject;

// 用药时间间隔（时间、多长时间、第几次）
public class PlanEventSpace {

	private Calendar startTime; // 开始时间
	private int duration; // 持续服用几天
	private int count; // 第几次用药
	private int tipDuration; // 提醒时间

	public static PlanEventSpace createFromJSONObject(JSONObject jObject) {
		String startTime = JsonUtils.getString(jObject, "startTime");
		int duration = JsonUtils.getInt(jObject, "duration");
		int count = JsonUtils.getInt(jObject, "count");
		PlanEventSpace space = new PlanEventSpace();
		// The time string is parsed with the pattern "HH:mm", so only hour and minute come from
		// the JSON. The Calendar's date fields are whatever DateUtil yields for that parse.
		space.setStartTime(DateUtil.toCalendar(DateUtil.parseToMillis(startTime,
				"HH:mm")));
		space.setDuration(duration);
		space.setCount(count);
		return space;
	}

	public int getCount() {
		return count;
	}

	public int getDuration() {
		return duration;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public int getTipDuration() {
		return tipDuration;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public void setTipDuration(int tipDuration) {
		this.tipDuration = tipDuration;
	}

}
