/*
 * Holds one dated occurrence from a medication plan: a Calendar date plus integer ids named for
 * its own row, a plan, a plan event and a plan event space. It has plain getters and setters and
 * does no parsing or checks.
 */
package com.draralor.vitaphone.bean;

import java.util.Calendar;

/**
 * 每一次的用药计划事件
 */
public class PlanCalendarEvent {

	private int id;
	private int planId;
	private Calendar date;
	private int planEventId;
	private int planEventSpaceId;

	public Calendar getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public int getPlanEventId() {
		return planEventId;
	}

	public int getPlanEventSpaceId() {
		return planEventSpaceId;
	}

	public int getPlanId() {
		return planId;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlanEventId(int planEventId) {
		this.planEventId = planEventId;
	}

	public void setPlanEventSpaceId(int planEventSpaceId) {
		this.planEventSpaceId = planEventSpaceId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

}
