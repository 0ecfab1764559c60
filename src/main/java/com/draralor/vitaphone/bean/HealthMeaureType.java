/*
 * Models one measurement type of a plan, with a mode, a time and a list of HealthPlanMeasure
 * entries, and converts it to and from JSON. createFromJSONObject and createToJSONObject use the
 * same four keys: measureType, measureMode, measureTime and measureList. Each list element is
 * handed to HealthPlanMeasure's matching method, so an object read and written again keeps the
 * same key layout.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthMeaureType {

    private String measureType;
    private String measureMode;
    private int measureTime;
    /**
     * Null until setMeasureList is called; createToJSONObject needs it to be non-null.
     */
    private List<HealthPlanMeasure> measureList;


    /**
     * Builds the list element by element. An element whose getJSONObject or HealthPlanMeasure
     * parse throws JSONException is skipped and the loop goes on; for example, 3 elements with the
     * second not an object give a list of 2. The resulting list is never null.
     */
    public static HealthMeaureType createFromJSONObject(JSONObject json) {

        String measureType = JsonUtils.getString(json, "measureType");
        String measureMode = JsonUtils.getString(json, "measureMode");
        int measureTime = JsonUtils.getInt(json, "measureTime");

        List<HealthPlanMeasure> mPlanMeasures = new ArrayList<HealthPlanMeasure>();

        JSONArray mJSONArray = JsonUtils.getJsonArray(json, "measureList");
        for (int i = 0; i < mJSONArray.length(); i++) {
            try {
                HealthPlanMeasure planMeasure = HealthPlanMeasure.createFromJSONObject(mJSONArray.getJSONObject(i));
                mPlanMeasures.add(planMeasure);
            } catch (JSONException e) {
            }
        }

        HealthMeaureType mMeaureType = new HealthMeaureType();

        mMeaureType.setMeasureType(measureType);
        mMeaureType.setMeasureMode(measureMode);
        mMeaureType.setMeasureTime(measureTime);
        mMeaureType.setMeasureList(mPlanMeasures);

        return mMeaureType;
    }

    /**
     * Needs a non-null type with a non-null measureList; otherwise measureList.size() throws
     * NullPointerException. A failed put of the three scalar keys is only printed, and the rest of
     * the object is still built.
     */
    public static JSONObject createToJSONObject(HealthMeaureType type) {
        JSONObject mJSONObject = new JSONObject();

        try {

            mJSONObject.put("measureType", type.getMeasureType());
            mJSONObject.put("measureMode", type.getMeasureMode());
            mJSONObject.put("measureTime", type.getMeasureTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // measureList is always written as an array, so an empty list produces an empty array
        // rather than a missing key.
        JSONArray planMeasureJsonArray = new JSONArray();
        List<HealthPlanMeasure> measureList = type.getMeasureList();

        for (int i = 0; i < measureList.size(); i++) {
            JSONObject measureJSONObject = HealthPlanMeasure.createToJSONObject(measureList.get(i));
            planMeasureJsonArray.put(measureJSONObject);
        }

        try {
            mJSONObject.put("measureList", planMeasureJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mJSONObject;
    }

    public List<HealthPlanMeasure> getMeasureList() {
        return measureList;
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

    public void setMeasureList(List<HealthPlanMeasure> measureList) {
        this.measureList = measureList;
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

    @Override
    public String toString() {
        return "HealthMeaureType [measureType=" + measureType + ", measureMode=" + measureMode + ", measureTime="
                + measureTime + ", measureList=" + measureList + "]";
    }
}
