/*
 * Holds an invitation's phone, email and relation, built either from values or from a JSON object.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class InviteInfoBean {
	/**
	 * All three fields default to empty strings.
	 */
	private String phone = "";

	private String email = "";

	private String relation = "";

	public InviteInfoBean() {
	}

	/**
	 * Stores the values as given; a null argument is stored unchanged.
	 */
	public InviteInfoBean(String phone, String email, String relation) {
		this.phone = phone;
		this.email = email;
		this.relation = relation;
	}

	/**
	 * Reads the three keys through JsonUtils and sets them on a fresh instance, replacing the
	 * empty defaults with whatever JsonUtils returns.
	 */
	public static InviteInfoBean createFromJSONObject(JSONObject obj) {
		String email = JsonUtils.getString(obj, "email");
		String phone = JsonUtils.getString(obj, "phone");
		String relation = JsonUtils.getString(obj, "relation");

		InviteInfoBean infoBean = new InviteInfoBean();
		infoBean.setEmail(email);
		infoBean.setPhone(phone);
		infoBean.setRelation(relation);

		return infoBean;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getRelation() {
		return relation;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	@Override
	public String toString() {
		return "InviteInfoBean [phone=" + phone + ", email=" + email + ", relation=" + relation + "]";
	}
}
