/*
 * Pairs a relation label with a color value and offers a readable toString.
 */
package com.draralor.vitaphone.activity.friends.bean;

public class AddRelationBean {

	/**
	 * Starts at -1 until setColor is called.
	 */
	private int color = -1;
	private String relation;

	public int getColor() {
		return color;
	}

	public String getRelation() {
		return relation;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	@Override
	public String toString() {
		return "AddRelationBean{" + "color=" + color + ", relation='" + relation + '\'' + '}';
	}
}
