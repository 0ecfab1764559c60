/*
 * Stores friends in a local ActiveAndroid table, one row per FriendInfobean, and reads them back.
 * deleteItemAndSave keeps a single row per username by deleting old rows before saving the new
 * one. getFriendInfobeanFromDB loads all rows and rebuilds beans from them. Only ten profile
 * fields are columns, so beans loaded back hold defaults for the rest.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "FriendsListTables")
public class FriendsListTable extends Model {

	/**
	 * These are column names, also used in queries such as the username match in
	 * deleteItemAndSave; renaming one changes the table schema.
	 */
	public static final String USERNAME = "UserNames";
	public static final String AID = "Aids";
	public static final String ADDRESS = "Addresss";
	public static final String RELATION = "Relations";
	public static final String BIRTHDATE = "BirthDates";
	public static final String SURNAME = "SurNames";
	public static final String FIRSTNAME = "FirstNames";
	public static final String BLOODTYPE = "BloodTypes";
	public static final String UPDATETS = "Updatetss";
	public static final String CID = "Cids";

	@Column(name = USERNAME)
	private String userName;

	/**
	 * Stored as a plain column; rows are matched by username, not by aid.
	 */
	@Column(name = AID)
	private int aid;

	@Column(name = ADDRESS)
	private String address;

	@Column(name = RELATION)
	private String relation;

	@Column(name = BIRTHDATE)
	private long birthdate;

	@Column(name = SURNAME)
	private String surname;

	@Column(name = FIRSTNAME)
	private String firstname;

	@Column(name = BLOODTYPE)
	private int bloodtype;

	@Column(name = UPDATETS)
	private long updatets;

	@Column(name = CID)
	private int cid;

	/**
	 * ActiveAndroid needs a public no-argument constructor to build rows from query results.
	 */
	public FriendsListTable() {
	}

	/**
	 * A null argument leaves every column at its default, and nothing is saved here.
	 */
	public FriendsListTable(FriendInfobean friendInfobean) {
		if (friendInfobean == null)
			return;
		address = friendInfobean.getAddress();
		aid = friendInfobean.getAID();
		birthdate = friendInfobean.getBirthDate();
		bloodtype = friendInfobean.getBloodType();
		cid = friendInfobean.getCID();
		firstname = friendInfobean.getFirstName();
		relation = friendInfobean.getRelation();
		surname = friendInfobean.getSurName();
		updatets = friendInfobean.getUpdatets();
		userName = friendInfobean.getUserName();
	}

	public static void deleteItemAndSave(FriendInfobean friendInfobean) {
		if (friendInfobean == null) {
			return;
		}

		String username = friendInfobean.getUserName();
		// Null or empty usernames are skipped, since the username is the key used to replace rows.
		if (username == null || username.equals("")) {
			return;
		}

		// Removes every row with this username first, so the save below leaves a single row for
		// it.
		new Delete().from(FriendsListTable.class).where(USERNAME + "=?", username).execute();

		// Builds the row with FriendInfobean.createFriendsListTable rather than the constructor;
		// both copy the same ten fields.
		FriendsListTable friendsListTable = FriendInfobean.createFriendsListTable(friendInfobean);
		if (friendsListTable != null) {
			friendsListTable.save();
		}

	}

	public static List<FriendInfobean> getFriendInfobeanFromDB() {
		List<FriendInfobean> list = new ArrayList<FriendInfobean>();
		List<FriendsListTable> friendsListTables = new Select().from(FriendsListTable.class).execute();
		// Returns null, not an empty list, when the table has no rows, so callers must check for
		// null.
		if (friendsListTables == null || friendsListTables.size() == 0) {
			return null;
		}

		// Rows keep their query order, and each is converted by getFriendInfobean.
		for (FriendsListTable table : friendsListTables) {
			FriendInfobean friendInfobean = table.getFriendInfobean();
			list.add(friendInfobean);
		}
		return list;
	}

	public String getAddress() {
		return this.address;
	}

	public int getAid() {
		return this.aid;
	}

	public long getBirthdate() {
		return this.birthdate;
	}

	public int getBloodtype() {
		return this.bloodtype;
	}

	public int getCid() {
		return this.cid;
	}

	public String getFirstname() {
		return this.firstname;
	}

	/**
	 * Rebuilds a bean from the ten columns; id, pid, roleid, rightid, sex, phone, weight, height
	 * and email stay at their defaults.
	 */
	public FriendInfobean getFriendInfobean() {
		FriendInfobean friendInfobean = new FriendInfobean();
		friendInfobean.setAddress(this.address);
		friendInfobean.setAID(aid);
		friendInfobean.setBirthDate(birthdate);
		friendInfobean.setBloodType(bloodtype);
		friendInfobean.setCID(cid);
		friendInfobean.setFirstName(firstname);
		friendInfobean.setRelation(relation);
		friendInfobean.setSurName(surname);
		friendInfobean.setUpdatets(updatets);
		friendInfobean.setUserName(userName);
		return friendInfobean;
	}

	public String getRelation() {
		return this.relation;
	}

	public String getSurname() {
		return this.surname;
	}

	public long getUpdatets() {
		return this.updatets;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
	}

	public void setBloodtype(int bloodtype) {
		this.bloodtype = bloodtype;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setUpdatets(long updatets) {
		this.updatets = updatets;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "FriendsListTable [userName=" + userName + ", address=" + address + ", relation=" + relation + ", birthdate=" + birthdate + ", surname=" + surname + ", firstname="
				+ firstname + ", bloodtype=" + bloodtype + ", aid=" + aid + ", updatets=" + updatets + ", cid=" + cid + "]";
	}

}
