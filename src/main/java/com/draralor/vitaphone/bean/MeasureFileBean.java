/*
 * Plain in-memory holder describing one measurement file: file name, random string, measure and
 * data type, start and stop time, user account, device type and initiator. Every field is a String
 * and nothing is persisted or checked, so callers must parse and format values such as times
 * themselves. The initiator constants are strings, so the app and the watch are told apart by
 * string comparison.
 */
package com.draralor.vitaphone.bean;

public class MeasureFileBean {

    /**
     * 发起者标识-App
     */
    public static final String INITIATOR_APP = "1";
    /**
     * 发起者标识-手表
     */
    public static final String INITIATOR_WATCH = "2";

    private String fileName;//文件名称
    /**
     * A random value kept as text, like every other field here.
     */
    private String strRandom;//String类型的随机数
    private String measureType;//测量类型
    private String dataType;//数据类型
    /**
     * Start and stop times are kept as text, unlike the long millisecond times in
     * MeasureDataTable.
     */
    private String startTime;//数据开始时间
    private String stopTime;//数据结束时间
    private String userName;//用户名（用户的账户）
    private String deviceType;//设备类型
    private String initiator;// 发起者标识

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getMeasureType() {
        return measureType;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getStrRandom() {
        return strRandom;
    }

    public void setStrRandom(String strRandom) {
        this.strRandom = strRandom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
