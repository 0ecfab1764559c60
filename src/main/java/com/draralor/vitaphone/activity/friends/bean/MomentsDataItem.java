/*
 * Plain value holder for one moments feed entry: an int image resource id, user name, title, text
 * and a long time, with no persistence or logic.
 */
package com.draralor.vitaphone.activity.friends.bean;

public class MomentsDataItem {
	private int contextImageResid;         
	private String userName;           
	private String contextText;       
	private String titleContext;      
	private long time;
	
	
	/**
	 * Leaves every field at its default: 0 for the numbers and null for the strings.
	 */
	public MomentsDataItem() {
	}

	/**
	 * Arguments come in the order title then text, the reverse of the field declarations, so
	 * callers must pass titleContext before contextText.
	 */
	public MomentsDataItem(int contextImageResid, String userName,
			String titleContext, String contextText, long time) {
		this.contextImageResid = contextImageResid;
		this.userName = userName;
		this.titleContext = titleContext;
		this.contextText = contextText;
		this.time = time;
	}

	public int getContextImageResid() {
		return contextImageResid;
	}

	public String getContextText() {
		return contextText;
	}

	public long getTime() {
		return time;
	}

	public String getTitleContext() {
		return titleContext;
	}

	public String getUserName() {
		return userName;
	}

	public void setContextImageResid(int contextImageResid) {
		this.contextImageResid = contextImageResid;
	}

	public void setContextText(String contextText) {
		this.contextText = contextText;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitleContext(String titleContext) {
		this.titleContext = titleContext;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

}
