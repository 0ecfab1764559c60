/*
 * Caches bound accounts as ActiveAndroid rows in UserAccountAndNames, one row per Account string.
 * Each row holds state, update and hidden flags and an InitTime used for ordering. The static
 * methods read or change rows by account. The list queries filter on the Hidden column and return
 * the newest InitTime first, with offset and limit for paging. insertUser either adds a row or
 * unhides an existing one, while deleteUser removes the row outright.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

/**
 * 绑定过的帐号缓存
 */
@Table(name = "UserAccountAndNames")
public class UserAccountAndName extends Model {

	public static final String ACCOUNT_PREFIX = "cstcn";
	public static final int SUB_ACCOUNT_LENTH = 5; // 后5位帐号为子帐号

	public static void deleteUser(String account) {
		new Delete().from(UserAccountAndName.class).where("Account =?", account).execute();
	}

	public static List<UserAccountAndName> findAllDataUser(int hidden) {
		return new Select().from(UserAccountAndName.class).where("Hidden=?", hidden).orderBy("InitTime desc").execute();
	}

	/**
	 * Offset and limit page through the same ordering as findAllDataUser; for example, offset 20
	 * with limit 10 gives the 21st to 30th newest rows.
	 */
	public static List<UserAccountAndName> findAllUser(int hidden, int offset, int limit) {
		return new Select().from(UserAccountAndName.class).where("Hidden=?", hidden).orderBy("InitTime desc").offset(offset).limit(limit).execute();
	}

	/**
	 * The account must exist, because the first row of the result is read without a size check
	 * before its State is returned.
	 */
	public static int findStateByName(String account) {
		List<UserAccountAndName> users = new Select().from(UserAccountAndName.class).where("Account =?", account).limit(1).execute();
		UserAccountAndName userAccountAndName = users.get(0);
		return userAccountAndName.getState();
	}

	/**
	 * 查看该账号是否存在
	 * 
	 * @param account
	 */
	public static Boolean findUser(String account) {
		Boolean flag;
		// Counts only rows with Hidden 0, so a hidden account reports false even though its row is
		// still stored.
		if (new Select().from(UserAccountAndName.class).where("Account =? And Hidden=?", account, 0).count() == 0) {
			flag = false;
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * 查找状态
	 * 
	 * @param isupdate
	 * @param hidden
	 */
	public static List<UserAccountAndName> findUserByIsupdate(int isupdate, int hidden) {
		return new Select().from(UserAccountAndName.class).where("IsUpdate=? And Hidden=?", isupdate, hidden).execute();
	}

	public static List<UserAccountAndName> findUserByState(int state, int hidden, int offset, int limit) {
		return new Select().from(UserAccountAndName.class).where("State=? And Hidden=?", state, hidden).orderBy("InitTime desc").offset(offset).limit(limit).execute();
	}

	public static void insertUser(UserAccountAndName user) {
		// Only the account is checked. For an existing account the passed object is not saved: its
		// name, password and other fields are dropped, and only Hidden is reset to 0.
		if (new Select().from(UserAccountAndName.class).where("Account =?", user.getAccount()).count() == 0) {
			user.save();
		} else {
			updateIsHidden(user.getAccount(), 0);
		}
	}

	/**
	 * 更新状态
	 * 
	 * @param account
	 * @param isupdate
	 */
	public static void updateFlag(String account, int isupdate) {
		new Update(UserAccountAndName.class).set("IsUpdate = ? ", isupdate).where("Account = ?", account).execute();
	}

	/**
	 * 更新隐藏
	 * 
	 * @param account
	 * @param hidden
	 */
	public static void updateIsHidden(String account, int hidden) {
		// Affects every row with this account; setting 0 makes findUser report the account again.
		new Update(UserAccountAndName.class).set("Hidden = ? ", hidden).where("Account = ?", account).execute();
	}

	/**
	 * 更新名字
	 * 
	 * @param account
	 * @param name
	 */
	public static void updateName(String account, String name) {
		new Update(UserAccountAndName.class).set("Name = ? ", name).where("Account = ?", account).execute();
	}

	/**
	 * 更新状态
	 * 
	 * @param account
	 * @param state
	 */
	public static void updateState(String account, int state) {
		new Update(UserAccountAndName.class).set("State = ? ", state).where("Account = ?", account).execute();
	}

	@Column(name = "State")
	private int state;

	@Column(name = "Password")
	private String password;

	@Column(name = "IsUpdate")
	private int isupdate;

	@Column(name = "Name")
	private String name;

	@Column(name = "Account")
	private String account;

	/**
	 * Hidden 0 marks a visible account, since findUser only counts such rows and insertUser resets
	 * an existing account to it.
	 */
	@Column(name = "Hidden")
	private int isHidden;

	/**
	 * Sort key for the list queries; nothing in this class sets it on save, so it stays 0 unless
	 * setInitTime is called first.
	 */
	@Column(name = "InitTime")
	private long initTime;

	public UserAccountAndName() {
		super();
	}

	public UserAccountAndName(String account, String name) {
		super();
		this.account = account;
		this.name = name;
	}

	public UserAccountAndName(String account, String password, String name) {
		super();
		this.account = account;
		this.name = name;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public long getInitTime() {
		return initTime;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getState() {
		return state;
	}

	public int isHidden() {
		return isHidden;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setInitTime(long initTime) {
		this.initTime = initTime;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setState(int state) {
		this.state = state;
	}
}
