/*
 * Holds one dynamic report record built from JSON by the static createReport. createReport walks a
 * JSONArray and hands each element to the private createBean, which reads every field through
 * JsonUtils and fills the bean with its setters; the JSON key id lands in dynId. The bean carries
 * dperiod, dinterval, nperiod and ninterval all as strings, while DynamicMeasureTable keeps the
 * two interval fields as int, so copying between the two types needs a conversion. Apart from
 * parsing, the class is getters, setters and a toString.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicReportBean {
    private long pid;
    private long cid;
    private String dyntag;
    private long sts;
    private long ets;
    private String startts;
    private int duration;
    private String dperiod;
    private String dinterval;
    private String nperiod;
    private String ninterval;
    private long pdfid;
    private long zipid;
    private long born;
    
    /**
     * Filled from the JSON key id, not from a key named dynId.
     */
    private long dynId;
    private String md5;
    private int status;

    /**
     * createBean uses this constructor and fills the fields afterwards, so every field starts at
     * its Java default.
     */
    public DynamicReportBean() {
    }

    /**
     * Always returns a new bean, never null. For a null object every field keeps its Java default:
     * 0 for numbers and null for strings. What a missing key yields is decided by JsonUtils.
     * duration and status are read with getInt, while the id-like fields and the sts, ets and born
     * values are read with getLong.
     */
    private static DynamicReportBean createBean(JSONObject jsonObject) {
        DynamicReportBean bean = new DynamicReportBean();
        if (jsonObject != null) {
            long dynId = JsonUtils.getLong(jsonObject, "id");
            long pid = JsonUtils.getLong(jsonObject, "pid");
            long cid = JsonUtils.getLong(jsonObject, "cid");
            String dyntag = JsonUtils.getString(jsonObject, "dyntag");
            long sts = JsonUtils.getLong(jsonObject, "sts");
            long ets = JsonUtils.getLong(jsonObject, "ets");
            String startts = JsonUtils.getString(jsonObject, "startts");
            int duration = JsonUtils.getInt(jsonObject,"duration");
            String dperiod = JsonUtils.getString(jsonObject,"dperiod");
            String dinterval = JsonUtils.getString(jsonObject,"dinterval");
            String nperiod = JsonUtils.getString(jsonObject,"nperiod");
            String ninterval = JsonUtils.getString(jsonObject,"ninterval");
            long pdfid = JsonUtils.getLong(jsonObject,"pdfid");
            long zipid = JsonUtils.getLong(jsonObject,"zipid");
            long born = JsonUtils.getLong(jsonObject,"born");
            int status = JsonUtils.getInt(jsonObject,"status");
            String md5 = JsonUtils.getString(jsonObject,"md5");
            bean.setDynId(dynId);
            bean.setPid(pid);
            bean.setCid(cid);
            bean.setDyntag(dyntag);
            bean.setSts(sts);
            bean.setEts(ets);
            bean.setStartts(startts);
            bean.setDuration(duration);
            bean.setDperiod(dperiod);
            bean.setDinterval(dinterval);
            bean.setNperiod(nperiod);
            bean.setNinterval(ninterval);
            bean.setPdfid(pdfid);
            bean.setZipid(zipid);
            bean.setBorn(born);
            bean.setStatus(status);
            bean.setMd5(md5);
        }

        return bean;
    }

    /**
     * Returns an empty list, not null, for a null or empty array. Elements are converted in array
     * order. An element that getJSONObject cannot return as an object throws JSONException, which
     * is printed and skipped, so the list can be shorter than the array and list indices then no
     * longer match array indices.
     */
    public static List<DynamicReportBean> createReport(JSONArray jsonArray) {
        List<DynamicReportBean> reportBeans = new ArrayList<>();
        if (jsonArray != null) {
            
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DynamicReportBean bean = DynamicReportBean.createBean(jsonObject);
                    reportBeans.add(bean);
                } catch (JSONException e) {
                    // A bad element costs only itself; the loop goes on with the next index.
                    e.printStackTrace();
                }
            }
        }
        return reportBeans;
    }

    /**
     * Omits dynId and md5, so two beans that print alike may still differ in those fields.
     */
    @Override
    public String toString() {
        return "DynamicReportBean{" +
                "pid=" + pid +
                ", cid=" + cid +
                ", dyntag='" + dyntag + '\'' +
                ", sts=" + sts +
                ", ets=" + ets +
                ", startts='" + startts + '\'' +
                ", duration=" + duration +
                ", dperiod='" + dperiod + '\'' +
                ", dinterval='" + dinterval + '\'' +
                ", nperiod='" + nperiod + '\'' +
                ", ninterval='" + ninterval + '\'' +
                ", pdfid=" + pdfid +
                ", zipid=" + zipid +
                ", born=" + born +
                ", status=" + status +
                '}';
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getDyntag() {
        return dyntag;
    }

    public void setDyntag(String dyntag) {
        this.dyntag = dyntag;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getEts() {
        return ets;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public String getStartts() {
        return startts;
    }

    public void setStartts(String startts) {
        this.startts = startts;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDperiod() {
        return dperiod;
    }

    public void setDperiod(String dperiod) {
        this.dperiod = dperiod;
    }

    public String getDinterval() {
        return dinterval;
    }

    public void setDinterval(String dinterval) {
        this.dinterval = dinterval;
    }

    public String getNperiod() {
        return nperiod;
    }

    public void setNperiod(String nperiod) {
        this.nperiod = nperiod;
    }

    public String getNinterval() {
        return ninterval;
    }

    public void setNinterval(String ninterval) {
        this.ninterval = ninterval;
    }

    public long getPdfid() {
        return pdfid;
    }

    public void setPdfid(long pdfid) {
        this.pdfid = pdfid;
    }

    public long getZipid() {
        return zipid;
    }

    public void setZipid(long zipid) {
        this.zipid = zipid;
    }

    public long getBorn() {
        return born;
    }

    public void setBorn(long born) {
        this.born = born;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getDynId() {
        return dynId;
    }

    public void setDynId(long dynId) {
        this.dynId = dynId;
    }
}
