/*
 * Holds one account's profile data read from a JSON object. createFromJSONObject builds an empty
 * instance and fills each of the fifteen fields through its setter, each from the JSON key of the
 * same name, and the getters hand the values back. The class is Serializable, and all its fields
 * are primitives or strings.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountProfile implements Serializable {

	private String address;
	/**
	 * Stored as a plain int read with JsonUtils.getInt.
	 */
	private int aid;
	/**
	 * Read from the JSON key birthdate but exposed through getBirthday and setBirthday.
	 */
	private long birthdate;
	private int bloodtype;
	private String email;
	private String firstname;
	/**
	 * Height and weight are ints here, read with JsonUtils.getInt.
	 */
	private int height;
	private int id;
	private String phone;
	private String relation;
	private String sex;
	private String surname;
	/**
	 * Read as a long from the updatets key, like birthdate.
	 */
	private long updatets;
	private String username;
	private int weight;

	/**
	 * Every key is read through JsonUtils, so a missing or mistyped key gives whatever JsonUtils
	 * returns; obj itself is passed on unchecked.
	 */
	public static AccountProfile createFromJSONObject(JSONObject obj) {

		AccountProfile accountProfile = new AccountProfile();
		accountProfile.setAddress(JsonUtils.getString(obj, "address"));
		accountProfile.setAid(JsonUtils.getInt(obj, "aid"));
		// Birthdate goes through setBirthday, the one setter whose name differs from its field.
		accountProfile.setBirthday(JsonUtils.getLong(obj, "birthdate"));
		accountProfile.setBloodtype(JsonUtils.getInt(obj, "bloodtype"));
		accountProfile.setEmail(JsonUtils.getString(obj, "email"));
		accountProfile.setFirstname(JsonUtils.getString(obj, "firstname"));
		accountProfile.setHeight(JsonUtils.getInt(obj, "height"));
		accountProfile.setId(JsonUtils.getInt(obj, "id"));
		accountProfile.setPhone(JsonUtils.getString(obj, "phone"));
		accountProfile.setRelation(JsonUtils.getString(obj, "relation"));
		accountProfile.setSex(JsonUtils.getString(obj, "sex"));
		accountProfile.setSurname(JsonUtils.getString(obj, "surname"));
		accountProfile.setUpdatets(JsonUtils.getLong(obj, "updatets"));
		accountProfile.setUsername(JsonUtils.getString(obj, "username"));
		accountProfile.setWeight(JsonUtils.getInt(obj, "weight"));

		return accountProfile;
	}

	public String getAddress() {
		return address;
	}

	public int getAid() {
		return aid;
	}

	public long getBirthday() {
		return birthdate;
	}

	public int getBloodtype() {
		return bloodtype;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getRelation() {
		return relation;
	}

	public String getSex() {
		return sex;
	}

	public String getSurname() {
		return surname;
	}

	public long getUpdatets() {
		return updatets;
	}

	public String getUsername() {
		return username;
	}

	public int getWeight() {
		return weight;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	/**
	 * Writes the birthdate field even though the parameter is named birthday.
	 */
	public void setBirthday(long birthday) {
		this.birthdate = birthday;
	}

	public void setBloodtype(int bloodtype) {
		this.bloodtype = bloodtype;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setUpdatets(long updatets) {
		this.updatets = updatets;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	

}
