/*
 * Holds three strings named date, residue and time with plain getters and setters.
 */
package com.draralor.vitaphone.bean;

public class ServiceBean {

	private String date;
	private String residue;
	private String time;

	/**
	 * Sets date, time and residue to empty strings, replacing any earlier values.
	 */
	public void ServiceBean() {
		this.date="";
		this.time="";
		this.residue="";
	}

	public String getDate() {
		return date;
	}

	public String getResidue() {
		return residue;
	}

	public String getTime() {
		return time;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setResidue(String residue) {
		this.residue = residue;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
