/*
 * Holds a guardian's relation, name, pid and username, built either from values or from a JSON
 * object.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GuardianInfoBean implements Serializable {

	/**
	 * Text fields start empty and pid starts at 0, so a bean from the no-argument constructor has
	 * no null field except username.
	 */
	private String tfrelation = "";
	private String surname = "";
	private String firstname = "";
	private int pid = 0;
	/**
	 * Has no default, unlike the other fields; only createFromJSONObject and setUsername set it.
	 */
	private String username;

	public GuardianInfoBean() {
	}

	/**
	 * Sets four fields, and username stays null.
	 */
	public GuardianInfoBean(String tfrelation, String surname, String firstname, int pid) {
		this.tfrelation = tfrelation;
		this.surname = surname;
		this.firstname = firstname;
		this.pid = pid;
	}

	/**
	 * Reads five keys, then sets them on a no-argument instance, so whatever JsonUtils returns
	 * replaces the empty defaults, null included if it gives null.
	 */
	public static GuardianInfoBean createFromJSONObject(JSONObject object) {
		String tfrelation = JsonUtils.getString(object, "tfrelation");
		String surname = JsonUtils.getString(object, "surname");
		String firstname = JsonUtils.getString(object, "firstname");
		int pid = JsonUtils.getInt(object, "pid");
		String username = JsonUtils.getString(object, "username");

		GuardianInfoBean guardian = new GuardianInfoBean();
		guardian.setFirstname(firstname);
		guardian.setPid(pid);
		guardian.setSurname(surname);
		guardian.setTfrelation(tfrelation);
		guardian.setUsername(username);

		return guardian;
	}

	public String getFirstname() {
		return firstname;
	}

	public int getPid() {
		return pid;
	}

	public String getSurname() {
		return surname;
	}

	public String getTfrelation() {
		return tfrelation;
	}

	public String getUsername() {
		return username;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTfrelation(String tfrelation) {
		this.tfrelation = tfrelation;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints all five fields.
	 */
	@Override
	public String toString() {
		return "GuardianInfoBean [tfrelation=" + tfrelation + ", surname=" + surname + ", firstname=" + firstname + ", pid=" + pid + ", username=" + username + "]";
	}

}
