/*
 * Contract for list items that expose a name and a selected flag.
 */
package com.draralor.vitaphone.bean;

public interface ItemSelectBean {
	/**
	 * 名称
	 */
	public String getName();

	/**
	 * 是否选中
	 */
	public boolean isSelected();

	/**
	 * 设置选中
	 */
	public void setSelected(boolean select);

}
