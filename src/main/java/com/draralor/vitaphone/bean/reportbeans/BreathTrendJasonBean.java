/*
 * Turns a JSON array of trend points into beans that each hold an average relax value and a period
 * string, one bean per element and in array order. createListFromJSONOArray walks the array and
 * hands each element to createBeanFromJSONObject, which reads the relax and period keys.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreathTrendJasonBean {

    public static BreathTrendJasonBean createBeanFromJSONObject(JSONObject jsonObject) {
        BreathTrendJasonBean breathTrendJasonBean = null;
        // A null or key-less object yields null instead of a bean, and the list loop still adds
        // that null as an entry.
        if (jsonObject == null || jsonObject.length() == 0)
            return breathTrendJasonBean;
        int avgRelax = JsonUtils.getInt(jsonObject, "relax");

        String period = JsonUtils.getString(jsonObject, "period");
        breathTrendJasonBean = new BreathTrendJasonBean();
        breathTrendJasonBean.setAvgRelax(avgRelax);
        breathTrendJasonBean.setPeriod(period);

        return breathTrendJasonBean;
    }


    public static List<BreathTrendJasonBean> createListFromJSONOArray(JSONArray jsonArray) {
        List<BreathTrendJasonBean> breathTrendJasonBeans = null;
        // A null or empty array returns null, not an empty list, so callers must check for null.
        if (jsonArray == null || jsonArray.length() == 0)
            return breathTrendJasonBeans;
        breathTrendJasonBeans = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                BreathTrendJasonBean bean = createBeanFromJSONObject(jsonArray.getJSONObject(i));
                breathTrendJasonBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return breathTrendJasonBeans;
    }

    /**
     * Filled from the JSON key relax.
     */
    private int avgRelax;

    private String period;

    public int getAvgRelax() {
        return avgRelax;
    }

    public String getPeriod() {
        return period;
    }


    public void setAvgRelax(int avgRelax) {
        this.avgRelax = avgRelax;
    }


    public void setPeriod(String period) {
        this.period = period;
    }

}
