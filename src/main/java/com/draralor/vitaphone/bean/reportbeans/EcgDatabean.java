/*
 * Maps one ECG measurement record from a JSON object to a bean, and a JSON array of such objects
 * to a LinkedList in array order, copying each key into its field through a setter. The bean holds
 * user, device, time stamps, file names, category, mean, minimum and maximum heart rate, and four
 * int rhythm flags. isnormal is the only field that is derived rather than copied: it comes from
 * one bit of the raw value.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgDatabean {

    /**
     * Reads every key through JsonUtils and builds the bean only after all reads are done; a null
     * or key-less object returns null.
     */
    public static EcgDatabean createBeanFromJSONObject(JSONObject jsonObject) {
        EcgDatabean ecgDatabean = null;
        if (jsonObject == null || jsonObject.length() == 0)
            return ecgDatabean;

        String username = JsonUtils.getString(jsonObject, "username");
        int deviceType = JsonUtils.getInt(jsonObject, "device");
        long sts = JsonUtils.getLong(jsonObject, "sts");
        long ets = JsonUtils.getLong(jsonObject, "ets");
        // time is read from its own key, separate from sts and ets, and nothing here checks it
        // against them.
        long time = JsonUtils.getLong(jsonObject, "time");
        int dxxl = JsonUtils.getInt(jsonObject, "dxxl");
        int xlbq = JsonUtils.getInt(jsonObject, "xlbq");
        int xdgs = JsonUtils.getInt(jsonObject, "xdgs");
        int xdgh = JsonUtils.getInt(jsonObject, "xdgh");
        int hr = JsonUtils.getInt(jsonObject, "hr");
        int minHr = JsonUtils.getInt(jsonObject, "minhr");
        int maxHr = JsonUtils.getInt(jsonObject, "maxhr");
        // Only bit 4 of the raw value is used. A raw 16 or 48 gives ((v >> 4) & 1) == 1 and so
        // isnormal 0, while 3 or 32 gives 0 and so isnormal 1. The stored flag is therefore the
        // inverse of the bit, with 1 meaning normal.
        int temp = JsonUtils.getInt(jsonObject, "isnormal");
        // Bit 4 set means abnormal
        int isnormal = ((temp >> 4) & 1) == 1 ? 0 : 1;
        long fid = JsonUtils.getLong(jsonObject, "fid");
        String category = JsonUtils.getString(jsonObject, "category");

        String rtFile = JsonUtils.getString(jsonObject, "rtFile");
        String resultFile = JsonUtils.getString(jsonObject, "resultFile");
        ecgDatabean = new EcgDatabean();


        ecgDatabean.setCategory(category);
        ecgDatabean.setFid(fid);
        ecgDatabean.setDeviceType(deviceType);
        ecgDatabean.setDxxl(dxxl);
        ecgDatabean.setEts(ets);
        ecgDatabean.setHr(hr);
        ecgDatabean.setMinHr(minHr);
        ecgDatabean.setMaxHr(maxHr);
        ecgDatabean.setIsnormal(isnormal);
        ecgDatabean.setSts(sts);
        ecgDatabean.setTime(time);
        ecgDatabean.setUsername(username);
        ecgDatabean.setXdgh(xdgh);
        ecgDatabean.setXdgs(xdgs);
        ecgDatabean.setXlbq(xlbq);
        ecgDatabean.setResultFile(resultFile);
        ecgDatabean.setRtFile(rtFile);

        return ecgDatabean;
    }

    /**
     * Returns null for a null or empty array rather than an empty list. Elements are parsed in
     * order, so list positions match array positions, and a key-less element adds a null entry.
     */
    public static LinkedList<EcgDatabean> createListFromJSONOArray(JSONArray jsonArray) {
        LinkedList<EcgDatabean> consultSessionListBeans = null;
        if (jsonArray == null || jsonArray.length() == 0)
            return consultSessionListBeans;
        consultSessionListBeans = new LinkedList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                EcgDatabean bean = createBeanFromJSONObject(jsonArray.getJSONObject(i));
                consultSessionListBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consultSessionListBeans;
    }

    private String category;
    private int deviceType;
    private long ets;
    private int hr;
    private long fid;
    private int maxHr;
    private int minHr;
    /**
     * Holds 1 for normal and 0 for abnormal, derived from bit 4 of the JSON value rather than the
     * raw value itself.
     */
    private int isnormal;
    private long sts;
    private long time;
    private String username;
    /**
     * resultFile and rtFile keep the raw strings from the JSON, with no path handling here.
     */
    private String resultFile;
    private String rtFile;
    private int dxxl;//动性心律
    private int xlbq;//心率不齐
    private int xdgs;//心动过速
    private int xdgh;//心动过缓

    public String getCategory() {
        return category;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getEts() {
        return ets;
    }

    public int getHr() {
        return hr;
    }

    public long getFid() {
        return fid;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public int getMinHr() {
        return minHr;
    }

    public int getIsnormal() {
        return isnormal;
    }

    public long getSts() {
        return sts;
    }

    public long getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setIsnormal(int isnormal) {
        this.isnormal = isnormal;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getResultFile() {
        return resultFile;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    public String getRtFile() {
        return rtFile;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    public int getDxxl() {
        return dxxl;
    }

    public void setDxxl(int dxxl) {
        this.dxxl = dxxl;
    }

    public int getXlbq() {
        return xlbq;
    }

    public void setXlbq(int xlbq) {
        this.xlbq = xlbq;
    }

    public int getXdgs() {
        return xdgs;
    }

    public void setXdgs(int xdgs) {
        this.xdgs = xdgs;
    }

    public int getXdgh() {
        return xdgh;
    }

    public void setXdgh(int xdgh) {
        this.xdgh = xdgh;
    }
}
