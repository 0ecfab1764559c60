/*
 * Maps one heart-rate measurement record from JSON to a bean, and a JSON array of such records to
 * a LinkedList in array order. createListFromJSONOArray calls createBeanFromJSONObject for each
 * element. The bean holds device, time stamps, ids, file name, category, and the mean, minimum and
 * maximum rates, each copied unchanged from its key.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrDatabean {

    /**
     * Reads all twelve keys through JsonUtils and builds the bean only after all reads are done; a
     * null or key-less object returns null.
     */
    public static HrDatabean createBeanFromJSONObject(JSONObject jsonObject) {
        HrDatabean hrDatabean = null;
        if (jsonObject == null || jsonObject.length() == 0)
            return hrDatabean;

        int deviceType = JsonUtils.getInt(jsonObject, "device");
        long sts = JsonUtils.getLong(jsonObject, "sts");
        long ets = JsonUtils.getLong(jsonObject, "ets");
        long fid = JsonUtils.getLong(jsonObject, "fid");
        String rtFile = JsonUtils.getString(jsonObject, "rtFile");

        long mid = JsonUtils.getLong(jsonObject, "mid");
        int pid = JsonUtils.getInt(jsonObject, "pid");
        int hr = JsonUtils.getInt(jsonObject, "hr");
        // ts comes from its own key, separate from sts and ets, and is stored unchanged; nothing
        // here ties it to them.
        long ts = JsonUtils.getLong(jsonObject, "ts");
        int minhr = JsonUtils.getInt(jsonObject, "minhr");
        int maxhr = JsonUtils.getInt(jsonObject, "maxhr");
        String category = JsonUtils.getString(jsonObject, "category");
        hrDatabean = new HrDatabean();
        hrDatabean.setCategory(category);
        hrDatabean.setHr(hr);
        hrDatabean.setMid(mid);
        hrDatabean.setPid(pid);
        hrDatabean.setSts(sts);
        hrDatabean.setEts(ets);
        hrDatabean.setTs(ts);
        hrDatabean.setFid(fid);
        hrDatabean.setMaxhr(maxhr);
        hrDatabean.setMinhr(minhr);
        hrDatabean.setDeviceType(deviceType);
        hrDatabean.setRtFile(rtFile);

        return hrDatabean;
    }

    /**
     * Returns null, not an empty list, for a null or empty array; elements that are empty objects
     * become null entries in the list.
     */
    public static LinkedList<HrDatabean> createListFromJSONOArray(JSONArray jsonArray) {
        LinkedList<HrDatabean> consultSessionListBeans = null;
        if (jsonArray == null || jsonArray.length() == 0)
            return consultSessionListBeans;
        consultSessionListBeans = new LinkedList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                HrDatabean bean = createBeanFromJSONObject(jsonArray.getJSONObject(i));
                consultSessionListBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consultSessionListBeans;
    }

    private int deviceType;
    private long ets;
    private String category;
    private int hr;
    private long mid;
    private int pid;
    private long sts;
    private long ts;
    private long fid;
    private String rtFile;
    private int maxhr;
    private int minhr;

    public int getDeviceType() {
        return deviceType;
    }

    public long getEts() {
        return ets;
    }

    public String getCategory() {
        return category;
    }

    public int getHr() {
        return hr;
    }

    public long getMid() {
        return mid;
    }

    public int getPid() {
        return pid;
    }

    public long getSts() {
        return sts;
    }

    public long getTs() {
        return ts;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getRtFile() {
        return rtFile;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    /**
     * Boxes the int field as an Integer, so the result is never null. Compare two results with
     * equals, because == on boxed values above 127 compares objects.
     */
    public Integer getMaxhr() {
        return maxhr;
    }

    public Integer getMinhr() {
        return minhr;
    }

    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }
}
