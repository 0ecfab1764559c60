/*
 * Holds one record of highsalt, exercise, alcohol and smoke values for a pid at time ts, built
 * from a server JSON object by getTableFromJson. It is Serializable so a record can be passed
 * whole.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GeneralTable implements Serializable{
	private String account;
	private long pid;
	private long ts;

	private int highsalt;
	private int exercise;
	private String alcohol;
	private int smoke;
	
	/**
	 * alcohol is read as a string while the other three values are ints; account is not in the
	 * JSON mapping and stays null unless setAccount is called.
	 */
	public static GeneralTable getTableFromJson(JSONObject jo)
	{
		GeneralTable vt = new GeneralTable();
		vt.setPid(JsonUtils.getLong(jo, "pid"));
		vt.setTs(JsonUtils.getLong(jo, "ts"));
		vt.setHighsalt(JsonUtils.getInt(jo, "highsalt"));
		vt.setExercise(JsonUtils.getInt(jo, "exercise"));
		vt.setAlcohol(JsonUtils.getString(jo, "alcohol"));
		vt.setSmoke(JsonUtils.getInt(jo, "smoke"));
		return vt;
	}

	public String getAccount() {
		return account;
	}

	public String getAlcohol() {
		return alcohol;
	}

	public int getExercise() {
		return exercise;
	}

	public int getHighsalt() {
		return highsalt;
	}

	public long getPid() {
		return pid;
	}

	public int getSmoke() {
		return smoke;
	}

	public long getTs() {
		return ts;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAlcohol(String alcohol) {
		this.alcohol = alcohol;
	}

	public void setExercise(int exercise) {
		this.exercise = exercise;
	}

	public void setHighsalt(int highsalt) {
		this.highsalt = highsalt;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

}
