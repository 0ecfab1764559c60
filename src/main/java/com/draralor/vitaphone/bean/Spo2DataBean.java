/*
 * Stores one blood-oxygen measurement as an ActiveAndroid table row: SpO2, heart rate, start and
 * stop times, measurement id, success flag, status, firmware, locate id and device type. Callers
 * fill it through the constructor or setters and save it with the inherited Model methods. The two
 * static helpers then work on the isSuccess column. getNotAllData lists the rows still marked
 * unsuccessful, and updateSuccessState changes that flag for one row, so a row keeps showing up in
 * the pending list until its flag is set.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Description: 血氧 数据库实体
 */
@Table(name = "Spo2DataBean")
public class Spo2DataBean extends Model implements Serializable {


    // 血氧
    @Column(name = "spo2")
    private int spo2;
    // 心率
    @Column(name = "hr")
    private int hr;
    // 测量开始时间
    @Column(name = "startTime")
    private long startTime;

    // 测量结束时间
    @Column(name = "stopTime")
    private long stopTime;

    //测量ID
    @Column(name = "meaPid")
    private long meaPid;

    //是否成功
    @Column(name = "isSuccess")
    private boolean isSuccess;

    // 测量状态
    @Column(name = "status")
    private int status;

    // 固件版本
    @Column(name = "firmware")
    private String firmware;

    // 血氧定位ID
    @Column(name = "locateId")
    private int locateId;

    // 设备类型
    @Column(name = "deviceType")
    private String deviceType;

    public static List<Spo2DataBean> getNotAllData() {
        // Passing 0 matches rows whose boolean column holds false, since SQLite stores booleans as
        // integers; every such row is returned, with no order and no limit.
        return new Select().from(Spo2DataBean.class).where("isSuccess = ?", 0).execute();
    }

    public static void updateSuccessState(long id, int state) {
        // state is written straight into isSuccess, so callers pass 1 to mark a row done and 0 to
        // put it back into getNotAllData's result; id is the Model row id, not meaPid.
        new Update(Spo2DataBean.class).set("isSuccess = ?", state).where("id = ?", id).execute();
    }

    /**
     * No-argument constructor, which ActiveAndroid needs to build instances from query rows.
     */
    public Spo2DataBean() {
    }

    /**
     * Sets every column except deviceType, which stays null until setDeviceType is called.
     */
    public Spo2DataBean(int spo2, int hr, long startTime, long stopTime, long meaPid, boolean isSuccess, int status, String firmware, int locateId) {
        super();
        this.spo2 = spo2;
        this.hr = hr;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.meaPid = meaPid;
        this.isSuccess = isSuccess;
        this.status = status;
        this.firmware = firmware;
        this.locateId = locateId;
    }


    public String getDeviceType() {
        return deviceType;
    }

    public String getFirmware() {
        return firmware;
    }

    public int getHr() {
        return hr;
    }

    public int getLocateId() {
        return locateId;
    }

    public long getMeaPid() {
        return meaPid;
    }

    public int getSpo2() {
        return spo2;
    }
    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public long getStopTime() {
        return stopTime;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setLocateId(int locateId) {
        this.locateId = locateId;
    }

    public void setMeaPid(long meaPid) {
        this.meaPid = meaPid;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public String toString() {
        // deviceType is left out of this text.
        return "Spo2DataBean{" +
                "spo2=" + spo2 +
                ", hr=" + hr +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", meaPid=" + meaPid +
                ", isSuccess=" + isSuccess +
                ", status=" + status +
                ", firmware='" + firmware + '\'' +
                ", locateId=" + locateId +
                '}';
    }
}
