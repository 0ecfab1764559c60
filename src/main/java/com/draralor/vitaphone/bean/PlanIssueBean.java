/*
 * Serializable holder for an issue text, a selected flag and an int named multible, with plain
 * accessors. isSelected and setSelected read and write the isSelected field.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class PlanIssueBean implements Serializable {

	private static final long serialVersionUID = 2426236486990476142L;
	private String issue;
	private boolean isSelected;
	private int multible;

	public String getIssue() {
		return issue;
	}

	public int getMultible() {
		return multible;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public void setMultible(int multible) {
		this.multible = multible;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
