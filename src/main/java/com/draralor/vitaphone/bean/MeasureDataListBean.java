/*
 * Represents one measurement as a flat list entry. Start and stop times stay as long milliseconds,
 * and the entry adds a device type, an isnormal code, a time value and two file names.
 * createFromJSONObject maps one JSONObject into a new bean through JsonUtils.
 * createListFromJSONOArray applies it to each element of a JSONArray in order to build a
 * LinkedList. Unlike MeasureDataBean, parsing here touches no static counters and does not set the
 * abnormal flag.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureDataListBean {

    private static final long serialVersionUID = 1L;

    private String            username;

    /**
     * Taken from "ts" when non-zero, otherwise from "sts"; kept as raw milliseconds rather than
     * converted to a Calendar.
     */
    private long              startTime;

    /**
     * Raw "ets" value in milliseconds.
     */
    private long              stopTime;

    private String            category;

    private int               hage;

    private int               relax;

    private String            sys;

    private String            dia;

    private String            saturation;

    private String            pulse;

    /**
     * The factory never sets it, so it stays null unless setHeartrate is called.
     */
    private String            heartrate;

    private int               temp;

    /**
     * The factory never sets it, so it stays null unless setSource is called.
     */
    private String            source;

    /**
     * createFromJSONObject leaves this false, and only setAbnormal changes it. It is independent
     * of isnormal.
     */
    private boolean           abnormal;

    private long              time;

    /**
     * Integer copied unchanged from the "isnormal" key; nothing here maps it onto the abnormal
     * boolean.
     */
    private int               isnormal;

    /**
     * Read from the "rtFile" key.
     */
    private String            fileNameIng;

    /**
     * Read from the "resultFile" key.
     */
    private String            fileNameEnd;

    /**
     * Read from the "device" key with 1 passed as the third argument of JsonUtils.getInt, unlike
     * the two-argument reads used for the other ints.
     */
    private int               deviceType;

    public MeasureDataListBean() {

    }

    public static MeasureDataListBean createFromJSONObject(JSONObject obj) {

        String username = JsonUtils.getString(obj, "username");
        long ts = JsonUtils.getLong(obj, "sts");
        // A non-zero "ts" wins over "sts". With sts 1000 and ts 0 the start time is 1000; with ts
        // 2000 it becomes 2000.
        long ts2 = JsonUtils.getLong(obj, "ts");
        if (ts2 != 0L) {
            ts = ts2;
        }
        long tse = JsonUtils.getLong(obj, "ets");
        int hage = JsonUtils.getInt(obj, "hage");
        int relax = JsonUtils.getInt(obj, "relax");
        String category = JsonUtils.getString(obj, "category");
        String saturation = JsonUtils.getString(obj, "saturation");
        String pulse = JsonUtils.getString(obj, "pulse");
        String sys = JsonUtils.getString(obj, "sys");
        String dia = JsonUtils.getString(obj, "dia");
        int temp = JsonUtils.getInt(obj, "temp");
        JsonUtils.getString(obj, "abitems");

        int deviceType = JsonUtils.getInt(obj, "device", 1);
        int isnormal = JsonUtils.getInt(obj, "isnormal");
        long time = JsonUtils.getLong(obj, "time");

        String fileNameIng = JsonUtils.getString(obj, "rtFile");
        String fileNameEnd = JsonUtils.getString(obj, "resultFile");

        // Each setter copies a local value read above; none depends on another field, so their
        // order does not matter.
        MeasureDataListBean measureDataListBean = new MeasureDataListBean();
        measureDataListBean.setUsername(username);
        measureDataListBean.setHage(hage);
        measureDataListBean.setRelax(relax);
        measureDataListBean.setCategory(category);
        measureDataListBean.setSaturation(saturation);
        measureDataListBean.setPulse(pulse);
        measureDataListBean.setSys(sys);
        measureDataListBean.setDia(dia);
        measureDataListBean.setTemp(temp);
        measureDataListBean.setDeviceType(deviceType);
        measureDataListBean.setStartTime(ts);
        measureDataListBean.setStopTime(tse);
        measureDataListBean.setIsnormal(isnormal);
        measureDataListBean.setTime(time);
        measureDataListBean.setFileNameIng(fileNameIng);
        measureDataListBean.setFileNameEnd(fileNameEnd);

        return measureDataListBean;
    }

    /**
     * Returns null, not an empty list, when the array is null or has no elements, so callers must
     * check for null before iterating.
     */
    public static LinkedList<MeasureDataListBean> createListFromJSONOArray(JSONArray array) {

        LinkedList<MeasureDataListBean> list = null;
        if (array == null || array.length() == 0) {
            return list;
        }

        list = new LinkedList<MeasureDataListBean>();

        // A JSONException from getJSONObject stops the loop, for example when an element is not an
        // object. The trace is printed and the beans parsed before it are still returned, so a
        // three-element array whose second entry is a number yields a one-element list.
        try {
            for (int i = 0; i < array.length(); i++) {
                MeasureDataListBean bean = createFromJSONObject(array.getJSONObject(i));

                list.add(bean);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return list;
    }

    public String getCategory() {
        return category;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDia() {
        return dia;
    }

    public String getFileNameEnd() {
        return fileNameEnd;
    }

    public String getFileNameIng() {
        return fileNameIng;
    }

    public int getHage() {
        return hage;
    }

    public String getHeartrate() {
        return heartrate;
    }

    public int getIsnormal() {
        return isnormal;
    }

    public String getPulse() {
        return pulse;
    }

    public int getRelax() {
        return relax;
    }

    public String getSaturation() {
        return saturation;
    }

    public String getSource() {
        return source;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public String getSys() {
        return sys;
    }

    public int getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setFileNameEnd(String fileNameEnd) {
        this.fileNameEnd = fileNameEnd;
    }

    public void setFileNameIng(String fileNameIng) {
        this.fileNameIng = fileNameIng;
    }

    public void setHage(int hage) {
        this.hage = hage;
    }

    public void setHeartrate(String heartrate) {
        this.heartrate = heartrate;
    }

    public void setIsnormal(int isnormal) {
        this.isnormal = isnormal;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public void setRelax(int relax) {
        this.relax = relax;
    }

    public void setSaturation(String saturation) {
        this.saturation = saturation;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
