/*
 * Holds one blood-pressure measurement record as plain mutable state: identifiers, start and end
 * times, several pairs of high and low pressure readings, heart rate, ambient readings, posture
 * and a label. Every member is a getter or setter that reads or writes its field directly, with no
 * validation, derivation or cross-field checks, so nothing keeps sys above dia or ets after sts.
 * Being Serializable, an instance can be passed whole between components, and all its fields go
 * with it.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class MeasureReportBean implements Serializable {

    /**
     * Path and numeric id are stored independently; nothing here links filePath to fid or checks
     * that the path exists.
     */
    private String filePath;

    private long fid;

    private String mid; // 测量编号
    /**
     * Both timestamps are raw longs with no unit fixed here, so callers must agree on the unit
     * before computing a duration as ets minus sts.
     */
    private long ets; // 血压测量结束时间
    private long sts;// 血压测量开始时间
    private int sys ;//高压
    private int dia;//低压
    private int ncsys1; //脉冲测量高压
    private int ncdia1;  //脉冲测量低压
    private int ncsys2; //脉搏波血压计高压
    private int ncdia2;  //脉搏波血压计低压
    /**
     * The calibrated pair is stored on its own and is never computed from the other pressure pairs
     * in this class; whoever fills the bean must set it.
     */
    private int syncsys; //校准后高压
    private int syncdia ; //校准后低压
    private int hr; //心率
    private float fingertip;//指尖脉率
    private float humidity;//湿度
    /**
     * Temperature and atmos are kept as Strings while humidity and fingertip are floats, so any
     * numeric use of these two needs parsing by the caller.
     */
    private String temperature;//温度
    private String atmos; //大气压
    private int mposture;//测量姿势
    private String label;//标签
    /**
     * Primitive boolean, so it reads false until setAlwaysSync is called; its accessors are named
     * isAlwaysSync and setAlwaysSync, which bean tools map to a property called alwaysSync rather
     * than to the field name.
     */
    private boolean isAlwaysSync;


    public String getAtmos() {
        return atmos;
    }

    public int getDia() {
        return dia;
    }

    public long getEts() {
        return ets;
    }

    public long getFid() {
        return fid;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getFingertip() {
        return fingertip;
    }

    public int getHr() {
        return hr;
    }

    public float getHumidity() {
        return humidity;
    }


    public String getLabel() {
        return label;
    }

    public String getMid() {
        return mid;
    }

    public int getMposture() {
        return mposture;
    }

    public int getNcdia1() {
        return ncdia1;
    }

    public int getNcdia2() {
        return ncdia2;
    }

    public int getNcsys1() {
        return ncsys1;
    }

    public int getNcsys2() {
        return ncsys2;
    }



    public long getSts() {
        return sts;
    }

    public int getSyncdia() {
        return syncdia;
    }

    public int getSyncsys() {
        return syncsys;
    }

    public int getSys() {
        return sys;
    }



    public String getTemperature() {
        return temperature;
    }

    public boolean isAlwaysSync() {
        return isAlwaysSync;
    }

    public void setAlwaysSync(boolean alwaysSync) {
        this.isAlwaysSync = alwaysSync;
    }

    public void setAtmos(String atmos) {
        this.atmos = atmos;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFingertip(float fingertip) {
        this.fingertip = fingertip;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }


    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMposture(int mposture) {
        this.mposture = mposture;
    }


    public void setNcdia1(int ncdia1) {
        this.ncdia1 = ncdia1;
    }

    public void setNcdia2(int ncdia2) {
        this.ncdia2 = ncdia2;
    }

    public void setNcsys1(int ncsys1) {
        this.ncsys1 = ncsys1;
    }

    public void setNcsys2(int ncsys2) {
        this.ncsys2 = ncsys2;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSyncdia(int syncdia) {
        this.syncdia = syncdia;
    }

    public void setSyncsys(int syncsys) {
        this.syncsys = syncsys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }


}
