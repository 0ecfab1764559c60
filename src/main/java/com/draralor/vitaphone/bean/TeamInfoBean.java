/*
 * Read-only holder: with no setters, the id and name change only when a parser writes the fields
 * directly.
 */
package com.draralor.vitaphone.bean;

/**
 * A doctor team from get_doc_team, filled by Gson: its id and name.
 */
public class TeamInfoBean {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
