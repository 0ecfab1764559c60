/*
 * Carries the result of a blood-pressure measurement: a headline pressure pair and heart rate,
 * timing, posture, oxygen value, calibrated pressure values and the per-reading series behind
 * them. The three-argument constructor fills only sys, dia and hr; every other field, including
 * the lists, stays at its default of zero or null until a setter runs. Accessors read and write
 * fields directly, and the list setters keep the caller's list reference, so later changes to that
 * list show through this bean.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;
import java.util.List;

public class MeasureResultBean implements Serializable {

    private String pid;
    private String bptag;
    private String meaNumber;//血压测量编号
    private int sys; //收缩压
    private int dia;// 舒张压
    private int hr;//心率
    private int posture;//测量姿势
    private String ide;
    private long startTime; // 血压测量开始时间
    private long stopTime; // 血压测量结束时间
    /**
     * Holds NibpDataBean entries, each with its own pressure pair and timing; nothing here keeps
     * sys or dia in step with the entries in this list.
     */
    private List<NibpDataBean> listData;//列表对象
    private int ptt0;
    private int spo2;// 血氧
    /**
     * Per-sample series; maxHr and minHr are stored separately and are not computed from listHr,
     * so the caller must keep them consistent.
     */
    private List<Integer> listHr;
    private List<Integer> listSpo2;
    private int maxHr;
    private int minHr;
    /**
     * Calibrated pair held apart from sys and dia; neither pair is derived from the other here.
     */
    private int syncSys ;//高压
    private int syncDia;//低压

    /**
     * Leaves every field at its default, so getListData, getListHr and getListSpo2 return null
     * until their setters run.
     */
    public MeasureResultBean() {

    }

    public MeasureResultBean(int sys, int dia, int hr) {
        super();
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
    }

    public String getBptag() {
        return bptag;
    }

    public int getDia() {
        return dia;
    }

    public int getHr() {
        return hr;
    }

    public String getIde() {
        return ide;
    }

    public List<NibpDataBean> getListData() {
        return listData;
    }

    public List<Integer> getListHr() {
        return listHr;
    }

    public List<Integer> getListSpo2() {
        return listSpo2;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public String getMeaNumber() {
        return meaNumber;
    }

    public int getMinHr() {
        return minHr;
    }

    public String getPid() {
        return pid;
    }

    public int getPosture() {
        return posture;
    }

    public int getPtt0() {
        return ptt0;
    }

    public int getSpo2() {
        return spo2;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getSyncDia() {
        return syncDia;
    }

    public int getSyncSys() {
        return syncSys;
    }

    public int getSys() {
        return sys;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public void setListData(List<NibpDataBean> listData) {
        this.listData = listData;
    }

    public void setListHr(List<Integer> listHr) {
        this.listHr = listHr;
    }

    public void setListSpo2(List<Integer> listSpo2) {
        this.listSpo2 = listSpo2;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMeaNumber(String meaNumber) {
        this.meaNumber = meaNumber;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public void setPtt0(int ptt0) {
        this.ptt0 = ptt0;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setSyncDia(int syncDia) {
        this.syncDia = syncDia;
    }

    public void setSyncSys(int syncSys) {
        this.syncSys = syncSys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

}
