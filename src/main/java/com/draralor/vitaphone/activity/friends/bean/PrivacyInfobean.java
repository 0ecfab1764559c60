/*
 * Describes one entry of the friend list in memory and converts it between forms.
 * createFromJSONObject builds it from a JSON object through JsonUtils, and createFriendsListTable
 * copies it into a FriendsListTable. Only the JSON path fills id and state; the icon is set
 * separately through setIcon.
 */
package com.draralor.vitaphone.activity.friends.bean;

import android.graphics.drawable.Drawable;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PrivacyInfobean implements Serializable {
	/**
	 * 朋友列表的一个数据
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String userName;
	private Drawable icon ;
	private String relation;
	private String surname;
	private String firstname;
	private int state;

	/**
	 * Copies first name, relation, surname and user name only, so id, state and icon never reach
	 * the table. A null argument returns null instead of throwing.
	 */
	public static FriendsListTable createFriendsListTable(PrivacyInfobean info) {
		if (info == null) {
			return null;
		}
		FriendsListTable table = new FriendsListTable();
		table.setFirstname(info.getFirstName());
		table.setRelation(info.getRelation());
		table.setSurname(info.getSurName());
		table.setUserName(info.getUserName());
		return table;
	}

	/**
	 * Reads the keys id, username, relation, surname, firstname and state; the returned bean has
	 * no icon until setIcon is called.
	 */
	public static PrivacyInfobean createFromJSONObject(JSONObject jsonObject) {
		int id = JsonUtils.getInt(jsonObject, "id");
		String username = JsonUtils.getString(jsonObject, "username");
		String relation = JsonUtils.getString(jsonObject, "relation");
		String surname = JsonUtils.getString(jsonObject, "surname");
		String firstname = JsonUtils.getString(jsonObject, "firstname");
		int state = JsonUtils.getInt(jsonObject, "state");

		PrivacyInfobean  info = new PrivacyInfobean();
		info.setFirstName(firstname);
		info.setId(id);
		info.setRelation(relation);
		info.setSurName(surname);
		info.setUserName(username);
		info.setState(state);
		return info;
	}

	public String getFirstName() {
		return firstname;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getRelation() {
		return relation;
	}

	public int getState() {
		return state;
	}

	public String getSurName() {
		return surname;
	}

	public String getUserName() {
		return userName;
	}


	public void setFirstName(String mFirstname) {
		this.firstname = mFirstname;
	}

	public void setIcon(Drawable mIcon) {
		this.icon = mIcon;
	}

	public void setId(int mId) {
		this.id = mId;
	}

	public void setRelation(String mRelation) {
		this.relation = mRelation;
	}

	public void setState(int mState) {
		this.state = mState;
	}

	public void setSurName(String mSurname) {
		this.surname = mSurname;
	}

	public void setUserName(String mUserName) {
		this.userName = mUserName;
	}

	/**
	 * The text leaves out the icon and starts with the label FriendInfobean.
	 */
	@Override
	public String toString() {
		return "FriendInfobean [id=" + id + ", userName=" + userName
				+ ",  relation=" + relation + ", surname=" + surname
				+ ", firstname=" + firstname + ", state=" + state + "]";
	}
	

}
