/*
 * Persists one heart-rate-variability result through ActiveAndroid as a row of the HrvDataBean
 * table. Each row holds four index values (tired, jsyl, kynl, ylzs) alongside the same heart-rate,
 * timing, upload and device columns as HrDataBean. Instances come from one of four constructors
 * and can then be saved through the Model base class. getNotAllData finds rows whose isSuccess
 * flag is still false, and updateSuccessState rewrites that flag for one row by id. cleanHrvData
 * zeroes only the four index values, so it resets an object's HRV part and keeps its other fields.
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
 * 心率变异性测量数据实体类 --- 心率变异性获取测量结果
 * 同时用作判断历史数据是否上传成功的数据库表
 */
@Table(name = "HrvDataBean")
public class HrvDataBean extends Model implements Serializable {
    /**
     * 疲劳指数
     */
    @Column(name = "tired")
    private int tired;
    /**
     * 紧张压力
     */
    @Column(name = "jsyl")
    private int jsyl;
    /**
     * 抗疫能量
     */
    @Column(name = "kynl")
    private int kynl;
    /**
     * 应力指数
     */
    @Column(name = "ylzs")
    private int ylzs;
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
     * 设备型号
     */
    @Column(name = "deviceType")
    private String deviceType;

    /**
     * ActiveAndroid needs a no-argument constructor to build instances when loading rows. All
     * columns start at 0, false or null.
     */
    public HrvDataBean() {

    }


    /**
     * Sets only the four HRV indices; heart rate, times, ids, the upload flag and the device
     * fields keep their defaults.
     */
    public HrvDataBean(int tired,int jsyl,int kynl,int ylzs)
    {
        this.tired=tired;
        this.jsyl=jsyl;
        this.kynl=kynl;
        this.ylzs=ylzs;
    }
    /**
     * Fills twelve columns in declaration order. maxHr, minHr and deviceType are not among the
     * parameters, so they stay 0, 0 and null.
     */
    public HrvDataBean(int tired,int jsyl,int kynl,int ylzs,int hr,long startTime,long stopTime,long meaPid,boolean isSuccess,int status,String firmware,int locateId)
    {
        this.tired=tired;
        this.jsyl=jsyl;
        this.kynl=kynl;
        this.ylzs=ylzs;

        this.hr=hr;
        this.startTime=startTime;
        this.stopTime=stopTime;

        this.meaPid=meaPid;
        this.isSuccess=isSuccess;
        this.status=status;
        this.firmware=firmware;
        this.locateId=locateId;

    }

    /**
     * Four indices plus the upload flag. For example, an instance built with isSuccess false is
     * returned by getNotAllData once saved.
     */
    public HrvDataBean(int tired,int jsyl,int kynl,int ylzs,boolean isSuccess)
    {
        this.tired=tired;
        this.jsyl=jsyl;
        this.kynl=kynl;
        this.ylzs=ylzs;
        this.isSuccess=isSuccess;
    }
    /**
     * 清空当前对象的心率变异性相关数据
     */
    public void cleanHrvData() {

        // The (byte) 0x00 casts widen back to int 0, so each index becomes 0. hr, the times and
        // the upload fields are left untouched.
        this.tired = (byte) 0x00;
        this.jsyl = (byte) 0x00;
        this.kynl = (byte) 0x00;
        this.ylzs = (byte) 0x00;
    }

    /**
     * 获取未上传成功的历史测量数据
     */
    public static List<HrvDataBean> getNotAllData() {
        // Same query as in HrDataBean but on this table: the boolean column is stored as an
        // integer, so 0 matches rows saved as not uploaded.
        return new Select().from(HrvDataBean.class).where("isSuccess = ?", 0).execute();
    }

    /**
     * 用于更新某条历史数据是否上传成功
     */
    public static void updateSuccessState(long id, int isSuccess) {
        // Updates the database row directly by id, so an instance already in memory keeps its
        // previous isSuccess value.
        new Update(HrvDataBean.class).set("isSuccess = ?", isSuccess).where("id = ?", id).execute();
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

    public int getJsyl() {
        return jsyl;
    }

    public int getKynl() {
        return kynl;
    }

    public int getLocateId() {
        return locateId;
    }

    public int getMaxHr() {
        return maxHr;
    }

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

    public int getTired() {
        return tired;
    }

    public int getYlzs() {
        return ylzs;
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

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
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

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    @Override
    public String toString() {
        // Includes every column except deviceType.
        return "HrvDataBean{" +
                "tired=" + tired +
                ", jsyl=" + jsyl +
                ", kynl=" + kynl +
                ", ylzs=" + ylzs +
                ", hr=" + hr +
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
