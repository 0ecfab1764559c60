/*
 * Groups the file names produced by one measurement with its type, user id and time, so one object
 * can say where each data stream was written. It is a plain holder: every accessor reads or writes
 * its field directly, and no file is opened, checked or named here. Unlike the other measurement
 * beans it is not Serializable.
 */
package com.draralor.vitaphone.bean;

public class MeausreData {

    /**
     * Primitive int, so it reads 0 until setMeasureType is called; the set of valid type numbers
     * is not defined in this class.
     */
    private int measureType;// 测量类型

    private String ecgFileName;
    private String ecgCycleFileName;
    private String hrFileName;
    private String nibpFileName;
    private String userId; // 用户id
    private String prFileName;
    private String gravityFileName;
    private String resultFileName;
    /**
     * Stored as a String rather than a long like the timestamps in the other measurement beans, so
     * its format is whatever the caller writes.
     */
    private String measureTime;

    public String getEcgCycleFileName() {
        return ecgCycleFileName;
    }

    public String getEcgFileName() {
        return ecgFileName;
    }

    public String getGravityFileName() {
        return gravityFileName;
    }

    public String getHrFileName() {
        return hrFileName;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public int getMeasureType() {
        return measureType;
    }

    public String getNibpFileName() {
        return nibpFileName;
    }

    public String getPrFileName() {
        return prFileName;
    }

    public String getResultFileName() {
        return resultFileName;
    }

    public String getUserId() {
        return userId;
    }

    public void setEcgCycleFileName(String ecgCycleFileName) {
        this.ecgCycleFileName = ecgCycleFileName;
    }

    public void setEcgFileName(String ecgFileName) {
        this.ecgFileName = ecgFileName;
    }

    public void setGravityFileName(String gravityFileName) {
        this.gravityFileName = gravityFileName;
    }

    public void setHrFileName(String hrFileName) {
        this.hrFileName = hrFileName;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setNibpFileName(String nibpFileName) {
        this.nibpFileName = nibpFileName;
    }

    public void setPrFileName(String prFileName) {
        this.prFileName = prFileName;
    }

    public void setResultFileName(String resultFileName) {
        this.resultFileName = resultFileName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
