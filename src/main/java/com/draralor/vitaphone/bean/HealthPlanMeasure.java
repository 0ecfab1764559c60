/*
 * Holds one measurement rule of a health plan (start time, valid time, count, frequency, type,
 * mode and measure time) and converts it to and from org.json objects. The JSON helpers carry only
 * startTime, validTime, count and frequency. As a result, measureType, measureMode and measureTime
 * are lost on a round trip and come back as null, null and 0.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanMeasure {

    private String startTime;   // 当日测量开始时间
    private int validTime;      // 策略有效时间
    private int count;          // 测量次数
    private String frequency;   // 测量频率
    private String measureType; // 测量类型
    private String measureMode; // 测量模式
    private int measureTime; // 测量时间

    /**
     * Reads the four keys through JsonUtils and builds a new instance, while the other three
     * fields keep their Java defaults. The json argument reaches JsonUtils without a null check
     * here.
     */
    public static HealthPlanMeasure createFromJSONObject(JSONObject json) {
        String startTime = JsonUtils.getString(json, "startTime");
        int validTime = JsonUtils.getInt(json, "validTime");
        int count = JsonUtils.getInt(json, "count");
        String frequency = JsonUtils.getString(json, "frequency");
        
        HealthPlanMeasure strategy = new HealthPlanMeasure();
        strategy.setStartTime(startTime);
        strategy.setValidTime(validTime);
        strategy.setCount(count);
        strategy.setFrequency(frequency);

        return strategy;
    }

    /**
     * Returns null for a null measure; otherwise it writes the four keys in order. If a put throws
     * JSONException, the stack trace is printed and the partly filled object is still returned.
     */
    public static JSONObject createToJSONObject(HealthPlanMeasure strategy) {
        if (strategy==null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("startTime", strategy.getStartTime());
            json.put("validTime", strategy.getValidTime());
            json.put("count", strategy.getCount());
            json.put("frequency", strategy.getFrequency());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getCount() {
        return count;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getMeasureMode() {
        return measureMode;
    }

    public int getMeasureTime() {
        return measureTime;
    }

    public String getMeasureType() {
        return measureType;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getValidTime() {
        return validTime;
    }





    public void setCount(int count) {
        this.count = count;
    }



    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }



    public void setMeasureMode(String measureMode) {
        this.measureMode = measureMode;
    }



    public void setMeasureTime(int measureTime) {
        this.measureTime = measureTime;
    }



    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }



    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }



    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        // Lists the same four fields as the JSON helpers; type, mode and measure time are not
        // shown.
        return "HealthPlanMeasure [startTime=" + startTime + ", validTime=" + validTime + ", count=" + count
                + ", frequency=" + frequency + "]";
    }

}
