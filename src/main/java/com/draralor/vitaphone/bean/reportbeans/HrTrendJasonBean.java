/*
 * Parses a JSON array of trend points into beans that each hold a maximum heart rate, a minimum
 * heart rate and a period string, one bean per element and in array order.
 * createListFromJSONOArray loops over the array and hands each element to
 * createBeanFromJSONObject.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrTrendJasonBean {

    public static HrTrendJasonBean createBeanFromJSONObject(JSONObject jsonObject) {
        HrTrendJasonBean hrTrendJasonBean = null;
        // A null or key-less object gives null, and the list loop still adds it as an entry.
        if (jsonObject == null || jsonObject.length() == 0)
            return hrTrendJasonBean;
        int maxhr = JsonUtils.getInt(jsonObject, "maxhr");
        int minhr = JsonUtils.getInt(jsonObject, "minhr");
        String period = JsonUtils.getString(jsonObject, "period");
        hrTrendJasonBean = new HrTrendJasonBean();
        hrTrendJasonBean.setMaxhr(maxhr);
        hrTrendJasonBean.setMinhr(minhr);
        hrTrendJasonBean.setPeriod(period);

        return hrTrendJasonBean;
    }


    public static List<HrTrendJasonBean> createListFromJSONOArray(JSONArray jsonArray) {
        List<HrTrendJasonBean> hrTrendJasonBeans = null;
        // A null or empty array returns null rather than an empty list.
        if (jsonArray == null || jsonArray.length() == 0)
            return hrTrendJasonBeans;
        hrTrendJasonBeans = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HrTrendJasonBean bean = createBeanFromJSONObject(jsonArray.getJSONObject(i));
                hrTrendJasonBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hrTrendJasonBeans;
    }

    private int maxhr;
    private int minhr;

    public int getMaxhr() {
        return maxhr;
    }

    public int getMinhr() {
        return minhr;
    }

    public String getPeriod() {
        return period;
    }



    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }



    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Declared after the accessors; like the other fields, it is set only from the period key or
     * through setPeriod.
     */
    private String period;

}
