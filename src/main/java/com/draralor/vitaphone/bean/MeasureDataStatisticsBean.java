/*
 * Holds three long counts, all, normal and abnormal, built from a JSONObject. Nothing here checks
 * that normal plus abnormal equals all.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class MeasureDataStatisticsBean {

    private long all;

    private long normal;

    private long abnormal;

    public MeasureDataStatisticsBean() {
    }

    /**
     * Stores the three counts exactly as given.
     */
    public MeasureDataStatisticsBean(long all, long normal, long abnormal) {
        super();
        this.all = all;
        this.normal = normal;
        this.abnormal = abnormal;
    }

    /**
     * Returns null for a null object instead of a zero-filled bean. Otherwise it reads the three
     * counts from the keys of the same names through JsonUtils.getLong.
     */
    public static MeasureDataStatisticsBean createStaticticsBeanFromJSONObject(JSONObject json) {

        if (json == null) {
            return null;
        }
        long all = JsonUtils.getLong(json, "all");
        long normal = JsonUtils.getLong(json, "normal");
        long abnormal = JsonUtils.getLong(json, "abnormal");
        return new MeasureDataStatisticsBean(all, normal, abnormal);
    }

    public long getAbnormal() {
        return abnormal;
    }

    public long getAll() {
        return all;
    }

    public long getNormal() {
        return normal;
    }

    public void setAbnormal(long abnormal) {
        this.abnormal = abnormal;
    }

    public void setAll(long all) {
        this.all = all;
    }

    public void setNormal(long normal) {
        this.normal = normal;
    }

}
