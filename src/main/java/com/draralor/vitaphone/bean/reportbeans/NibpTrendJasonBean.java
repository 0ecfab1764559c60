/*
 * Parses the minimum and maximum systolic and diastolic values, plus a period label, from JSON
 * into trend beans. It can build one bean from a single object or a list from an array. The array
 * factory hands each element to the single-object factory and keeps the results in array order.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NibpTrendJasonBean {

    private int maxdia;
    private int maxsys;
    private int mindia;
    private int minsys;
    private String period;

    public static NibpTrendJasonBean createBeanFromJSONObject(JSONObject jsonObject) {
        // An empty or null object gives null instead of a bean with zeroed fields.
        if(jsonObject==null||jsonObject.length()==0) {
            return null;
        }
        int minsys = JsonUtils.getInt(jsonObject,"minsys");
        int mindia = JsonUtils.getInt(jsonObject,"mindia");
        int maxsys = JsonUtils.getInt(jsonObject,"maxsys");
        int maxdia = JsonUtils.getInt(jsonObject,"maxdia");
        // The "period" key is read as a string and stored in the period field.
        String time = JsonUtils.getString(jsonObject,"period");
        NibpTrendJasonBean jasonBean = new NibpTrendJasonBean();
        jasonBean.setMaxdia(maxdia);
        jasonBean.setMaxsys(maxsys);
        jasonBean.setMindia(mindia);
        jasonBean.setMinsys(minsys);
        jasonBean.setPeriod(time);
        return jasonBean;
    }

    public static List<NibpTrendJasonBean> createListFromJSONOArray(JSONArray jsonArray) {
        // A null or empty array gives null rather than an empty list, so callers must handle both
        // null and non-empty results.
        if(jsonArray==null||jsonArray.length()==0){
            return null;
        }

        List<NibpTrendJasonBean> list = new ArrayList<>();
        try{
            for(int i=0;i<jsonArray.length();i++){
                JSONObject logjason = jsonArray.getJSONObject(i);
                // An element that is an empty JSON object makes the single factory return null,
                // and that null is still added, so the list can contain null entries.
                list.add(createBeanFromJSONObject(logjason));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getMaxdia() {
        return maxdia;
    }

    public int getMaxsys() {
        return maxsys;
    }

    public int getMindia() {
        return mindia;
    }

    public int getMinsys() {
        return minsys;
    }

    public String getPeriod() {
        return period;
    }

    public void setMaxdia(int maxdia) {
        this.maxdia = maxdia;
    }

    public void setMaxsys(int maxsys) {
        this.maxsys = maxsys;
    }

    public void setMindia(int mindia) {
        this.mindia = mindia;
    }

    public void setMinsys(int minsys) {
        this.minsys = minsys;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
