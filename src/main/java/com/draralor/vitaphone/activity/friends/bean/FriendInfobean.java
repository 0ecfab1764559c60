/*
 * Carries one friend's profile as read from a JSON object and converts it to the FriendsListTable
 * database row. createFromJSONObject reads nineteen keys into locals and sets them all on a new
 * instance. createFriendsListTable copies only ten of those fields into a row, so id, pid, roleid,
 * rightid, sex, phone, weight, height and email never reach the database. Role and right values
 * are kept as constants next to the fields.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendInfobean implements Serializable {

	/**
	 * Pins the serialization version instead of letting Java compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Role values: guest is 0, and each other role is a distinct power of two from 1 through 16;
	 * roleid holds the value read from JSON.
	 */
	public static final int ROLEID_VALUE_GUEST = 0;
	public static final int ROLEID_VALUE_FRIEND = 1;
	public static final int ROLEID_VALUE_PATIENT = 2;
	public static final int ROLEID_VALUE_DOCTOR = 4;
	public static final int ROLEID_VALUE_RELATIVE = 8;
	public static final int ROLEID_VALUE_FAMILY = 16;

	public static final int PRIGH_VALUE_BASE = 698;
	public static final int PRIGH_VALUE_DATA = 699;
	public static final int PRIGH_VALUE_MEASURE_DATA = 701;

	private String phone;
	private String sex;
	/**
	 * Weight and height are strings here, unlike the ints in AccountProfile, and are read with
	 * JsonUtils.getString.
	 */
	private String weight;
	private String relation;
	private String surname;
	private int bloodtype;
	private int aid;
	private String firstname;
	private int id;
	/**
	 * The field is userName, but the JSON key is username; FriendsListTable uses this value as the
	 * key when it replaces a saved row.
	 */
	private String userName;
	private String height;
	private String email;
	private String address;
	private int rightid;
	private long birthdate;
	private long updatets;
	/**
	 * pid, roleid and rightid come from JSON but are not copied by createFriendsListTable.
	 */
	private int pid;
	private int roleid;
	/**
	 * Read from the cid key and carried into the database row.
	 */
	private int cid;

	/**
	 * Returns null for a null argument. Otherwise it returns a new, unsaved row with the ten
	 * shared fields filled, and the caller must save it, as deleteItemAndSave does.
	 */
	public static FriendsListTable createFriendsListTable(FriendInfobean friendInfobean) {
		if (friendInfobean == null) {
			return null;
		}
		FriendsListTable friendsListTable = new FriendsListTable();

		friendsListTable.setAddress(friendInfobean.getAddress());
		friendsListTable.setAid(friendInfobean.getAID());
		friendsListTable.setBirthdate(friendInfobean.getBirthDate());
		friendsListTable.setBloodtype(friendInfobean.getBloodType());
		friendsListTable.setCid(friendInfobean.getCID());
		friendsListTable.setFirstname(friendInfobean.getFirstName());
		friendsListTable.setRelation(friendInfobean.getRelation());
		friendsListTable.setSurname(friendInfobean.getSurName());
		friendsListTable.setUpdatets(friendInfobean.getUpdatets());
		friendsListTable.setUserName(friendInfobean.getUserName());

		return friendsListTable;
	}

	/**
	 * All values are read before the instance exists, then set in one pass. Unlike AccountProfile,
	 * several accessors here use their own capitalization, such as setAID and setSurName.
	 */
	public static FriendInfobean createFromJSONObject(JSONObject obj) {

		int id = JsonUtils.getInt(obj, "id");
		String userName = JsonUtils.getString(obj, "username");
		String address = JsonUtils.getString(obj, "address");
		String relation = JsonUtils.getString(obj, "relation");
		long birthdate = JsonUtils.getLong(obj, "birthdate");
		String surname = JsonUtils.getString(obj, "surname");
		String firstname = JsonUtils.getString(obj, "firstname");
		int bloodtype = JsonUtils.getInt(obj, "bloodtype");
		int aid = JsonUtils.getInt(obj, "aid");
		long updatets = JsonUtils.getLong(obj, "updatets");
		int cid = JsonUtils.getInt(obj, "cid");
		String sex = JsonUtils.getString(obj, "sex");
		String phone = JsonUtils.getString(obj, "phone");
		String weight = JsonUtils.getString(obj, "weight");
		String height = JsonUtils.getString(obj, "height");
		String email = JsonUtils.getString(obj, "email");
		int rightid = JsonUtils.getInt(obj, "rightid");
		int roleid = JsonUtils.getInt(obj, "roleid");
		int pid = JsonUtils.getInt(obj, "pid");
		// Starts from the no-argument instance; all nineteen fields are then overwritten.
		FriendInfobean friendInfobean = new FriendInfobean();
		friendInfobean.setAddress(address);
		friendInfobean.setAID(aid);
		friendInfobean.setBirthDate(birthdate);
		friendInfobean.setBloodType(bloodtype);
		friendInfobean.setCID(cid);
		friendInfobean.setFirstName(firstname);
		friendInfobean.setId(id);
		friendInfobean.setRelation(relation);
		friendInfobean.setSurName(surname);
		friendInfobean.setUpdatets(updatets);
		friendInfobean.setUserName(userName);
		friendInfobean.setSex(sex);
		friendInfobean.setPhone(phone);
		friendInfobean.setWeight(weight);
		friendInfobean.setHeight(height);
		friendInfobean.setEmail(email);
		friendInfobean.setRightid(rightid);
		friendInfobean.setPid(pid);
		friendInfobean.setRoleid(roleid);
		return friendInfobean;

	}

	public int getAID() {
		return this.aid;
	}

	public String getAddress() {
		return this.address;
	}

	public long getBirthDate() {
		return this.birthdate;
	}

	public int getBloodType() {
		return this.bloodtype;
	}

	public int getCID() {
		return this.cid;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return this.firstname;
	}

	public String getHeight() {
		return height;
	}

	public int getId() {
		return this.id;
	}

	public String getPhone() {
		return phone;
	}

	public int getPid() {
		return pid;
	}

	public String getRelation() {
		return this.relation;
	}

	public int getRightid() {
		return rightid;
	}

	public int getRoleid() {
		return roleid;
	}

	public String getSex() {
		return sex;
	}

	public String getSurName() {
		return this.surname;
	}

	/**
	 * updatets is copied both to and from FriendsListTable, so it survives a round trip through
	 * the database.
	 */
	public long getUpdatets() {
		return this.updatets;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getWeight() {
		return this.weight;
	}

	public void setAID(int aid) {
		this.aid = aid;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthDate(long birthDate) {
		this.birthdate = birthDate;
	}

	public void setBloodType(int bloodType) {
		this.bloodtype = bloodType;
	}

	public void setCID(int cid) {
		this.cid = cid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstname = firstName;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRightid(int rightid) {
		this.rightid = rightid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSurName(String surName) {
		this.surname = surName;
	}

	public void setUpdatets(long updatets) {
		this.updatets = updatets;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Lists every field, including those createFriendsListTable leaves out.
	 */
	@Override
	public String toString() {
		return "FriendInfobean [phone=" + phone + ", sex=" + sex + ", weight=" + weight + ", relation=" + relation + ", surname=" + surname + ", bloodtype=" + bloodtype + ", aid="
				+ aid + ", firstname=" + firstname + ", id=" + id + ", userName=" + userName + ", height=" + height + ", email=" + email + ", address=" + address + ", rightid="
				+ rightid + ", birthdate=" + birthdate + ", updatets=" + updatets + ", pid=" + pid + ", roleid=" + roleid + ", cid=" + cid + "]";
	}

}
