/*
 * Holds a province-level region as an integer id and a title. It is built either through the
 * two-argument constructor or from JSON.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 省、自治区、直辖市的信息
 * 
 */
public class ProvinceInfoBean implements Serializable {

	private String title;
	private int id;

	public ProvinceInfoBean() {
	}

	public ProvinceInfoBean(int id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The JSON key "name" is stored as the title, so getTitle returns what the server sent under
	 * "name".
	 */
	public static ProvinceInfoBean createFromJSONObject(JSONObject jObject) {
		int id = JsonUtils.getInt(jObject, "id");
		String name = JsonUtils.getString(jObject, "name");
		ProvinceInfoBean provinceInfoBean = new ProvinceInfoBean();
		provinceInfoBean.setId(id);
		provinceInfoBean.setTitle(name);
		return provinceInfoBean;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints the title in single quotes followed by the id, for example
	 * ProvinceInfoBean{title='X', id=3}.
	 */
	@Override
	public String toString() {
		return "ProvinceInfoBean{" + "title='" + title + '\'' + ", id=" + id
				+ '}';
	}
}
