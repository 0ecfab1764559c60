/*
 * Holds a city with its id, title and the id of its state. It is built from JSON by
 * createFromJSONObject or by hand through the constructor and setters.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CityInfoBean implements Serializable {

    private int id;
    private int stateid;
    private String title;


    public CityInfoBean() {
    }

    public CityInfoBean(int id, int stateid, String title) {
        this.id = id;
        this.stateid = stateid;
        this.title = title;
    }

    /**
     * The JSON keys differ from the field names: name fills title, sid fills stateid, and id maps
     * directly. The bean is created empty and then filled through setters.
     */
    public static CityInfoBean createFromJSONObject(JSONObject json) {

        int id = JsonUtils.getInt(json, "id");
        String title = JsonUtils.getString(json, "name");

        int stateid = JsonUtils.getInt(json, "sid");

        CityInfoBean bean = new CityInfoBean();
        bean.setId(id);
        bean.setTitle(title);
        bean.setStateid(stateid);
        return bean;
    }

    public int getId() {
        return id;
    }

    public int getStateid() {
        return stateid;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStateid(int stateid) {
        this.stateid = stateid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "CityInfoBean{" +
                "title='" + title + '\'' +
                ", id=" + id +
                ", stateid=" + stateid +
                '}';
    }
}
