/*
 * Persists one heart-rate measurement result as a row of the HrDataBean table through
 * ActiveAndroid. The Model base class supplies the row id, and each annotated field maps to the
 * column of the same name. The two static methods query and update rows directly with SQL
 * conditions on the isSuccess upload flag. getNotAllData finds rows still marked false, and
 * updateSuccessState rewrites the flag for one row chosen by id.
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
 * 心率信号测量数据实体类 --- 心率获取测量结果
 */
@Table(name = "HrDataBean")
public class HrDataBean extends Model implements Serializable {
    /**
     * 心率值
     */
    @Column(name = "hr")
    private int hr;
    /**
     * 开始时间
     */
    @Column(name = "startTime")
    private long startTime;
    /**
     * 结束时间
     */
    @Column(name = "stopTime")
    private long stopTime;
    /**
     * 测量id
     */
    @Column(name = "meaPid")
    private long meaPid;
    /**
     * 是否上传成功 true:上传成功   false:上传失败
     */
    @Column(name = "isSuccess")
    private boolean isSuccess;

    /**
     * 手机采集数据上传服务器状态
     */
    @Column(name = "status")
    private int status ;

    /**
     * 固件信息
     */
    @Column(name = "firmware")
    private String firmware;

    /**
     * 局部id
     */
    @Column(name = "locateId")
    private int locateId;

    /**
     * 最大的心率值
     */
    @Column(name = "maxHr")
    private int maxHr;

    /**
     * 最小的心率值
     */
    @Column(name = "minHr")
    private int minHr;


    /**
     * 获取未上传成功的历史测量数据
     */
    public static List<HrDataBean> getNotAllData() {
        // ActiveAndroid stores the boolean column as an integer, so comparing with 0 selects the
        // rows saved with isSuccess false.
        return new Select().from(HrDataBean.class).where("isSuccess = ?", 0).execute();
    }

    /**
     * 用于更新某条历史数据是否上传成功
     */
    public static void updateSuccessState(long id, int isSuccess) {
        // Writes straight to the table by row id without loading the model, so an HrDataBean
        // already held in memory keeps its old isSuccess until it is reloaded. Pass 1 for uploaded
        // and 0 for not uploaded to match the query above.
        new Update(HrDataBean.class).set("isSuccess = ?", isSuccess).where("id = ?", id).execute();
    }

    /**
     * deviceType is declared further down with the other columns. It is persisted like them but
     * left out of toString.
     */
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

    public int getMaxHr() {
        return maxHr;
    }

    /**
     * 设备型号
     */
    @Column(name = "deviceType")
    private String deviceType;



    public long getMeaPid() {
        return meaPid;
    }

    public int getMinHr() {
        return minHr;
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

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMeaPid(long meaPid) {
        this.meaPid = meaPid;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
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
        // Builds a one-line dump of every column except deviceType, with the firmware text in
        // quotes.
        return "HrDataBean{" +
                "hr=" + hr +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", meaPid=" + meaPid +
                ", isSuccess=" + isSuccess +
                ", status=" + status +
                ", firmware='" + firmware + '\'' +
                ", locateId=" + locateId +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                '}';
    }
}
