/*
 * Mutable holder for one phone-book contact, filled through its setters; the name is the only
 * field read back through a getter.
 */
package com.draralor.vitaphone.activity.friends.bean;

/**
 * One contact of the phone book: its contact id, display name and phone number.
 */
public class PhoneItem {

	private int id;
	private String name;
	private String number;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
