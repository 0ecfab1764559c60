/*
 * Persists one relax measurement row through ActiveAndroid. Each annotated field maps to a column
 * of the table, and the inherited Model methods save and load rows. updateSuccessState changes one
 * column of a stored row directly in the database.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Update;

public class RelaxBean extends Model {

	@Column(name = "relax")
	private int relax;

	@Column(name = "sts")
	private long sts;

	@Column(name = "ets")
	private long ets;

	@Column(name = "device")
	private int device;

	@Column(name = "status")
	private int status;

	@Column(name = "meaPid")
	private long meaPid;

	@Column(name = "firmware")
	private String firmware;

	/**
	 * Besides the setter, updateSuccessState writes this int flag in the database without going
	 * through any instance.
	 */
	@Column(name = "isSuccess")
	private int isSuccess;

	/**
	 * Runs an UPDATE on the row whose id matches and sets its isSuccess column. No instance is
	 * loaded, so RelaxBean objects already in memory keep their old isSuccess until reloaded.
	 */
	public static void updateSuccessState(long id, int success) {
		new Update(RelaxBean.class).set("isSuccess = ?", success).where("id = ?", id).execute();
	}

	public int getDevice() {
		return device;
	}

	public long getEts() {
		return ets;
	}

	public String getFirmware() {
		return firmware;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public long getMeaPid() {
		return meaPid;
	}

	public int getRelax() {
		return relax;
	}

	public int getStatus() {
		return status;
	}

	public long getSts() {
		return sts;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setEts(long ets) {
		this.ets = ets;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setMeaPid(long meaPid) {
		this.meaPid = meaPid;
	}

	public void setRelax(int relax) {
		this.relax = relax;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSts(long sts) {
		this.sts = sts;
	}
}
