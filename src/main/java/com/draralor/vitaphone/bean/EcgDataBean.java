/*
 * Plain holder for one ECG measurement's values: ids, two wave values, rhythm, heart rate with its
 * minimum and maximum, a normal flag, four further int values, and a start and stop time. The
 * getters and setters do no range checks. cleanBeanData zeroes the readings so one instance can be
 * refilled for a new reading set.
 */
package com.draralor.vitaphone.bean;

public class EcgDataBean {

    private int meaId;
    private int meaPid;
    private int ecgWave;
    private int ehbWave;
    private int rhythm;
    private int hr;
    private int hrMin;
    private int hrMax;
    /**
     * Kept as an int, not a boolean, so callers compare it against numbers rather than true or
     * false.
     */
    private int isNormal;
    private int dxxl;
    private int xlbq;
    private int xdgs;
    private int xdgh;
    /**
     * The two times are long while every reading is int.
     */
    private long startTime;
    private long stopTime;

    /**
     * Resets every field except meaId and meaPid, so a reused instance keeps its identity while
     * its readings and times go back to 0. A caller that needs fresh ids must set them itself.
     */
    public void cleanBeanData() {
        ecgWave = 0;
        ehbWave = 0;
        rhythm = 0;
        hr = 0;
        hrMin = 0;
        hrMax = 0;
        isNormal = 0;
        dxxl = 0;
        xlbq = 0;
        xdgs = 0;
        xdgh = 0;
        startTime = 0;
        stopTime = 0;
    }

    public int getDxxl() {
        return dxxl;
    }

    public int getEcgWave() {
        return ecgWave;
    }

    public int getEhbWave() {
        return ehbWave;
    }

    public int getHr() {
        return hr;
    }

    public int getHrMax() {
        return hrMax;
    }

    public int getHrMin() {
        return hrMin;
    }

    public int getIsNormal() {
        return isNormal;
    }

    public int getMeaId() {
        return meaId;
    }

    public int getMeaPid() {
        return meaPid;
    }

    public int getRhythm() {
        return rhythm;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getXdgh() {
        return xdgh;
    }

    public int getXdgs() {
        return xdgs;
    }

    public int getXlbq() {
        return xlbq;
    }

    public void setDxxl(int dxxl) {
        this.dxxl = dxxl;
    }

    public void setEcgWave(int ecgWave) {
        this.ecgWave = ecgWave;
    }

    public void setEhbWave(int ehbWave) {
        this.ehbWave = ehbWave;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setHrMax(int hrMax) {
        this.hrMax = hrMax;
    }

    public void setHrMin(int hrMin) {
        this.hrMin = hrMin;
    }

    public void setIsNormal(int isNormal) {
        this.isNormal = isNormal;
    }

    public void setMeaId(int meaId) {
        this.meaId = meaId;
    }

    public void setMeaPid(int meaPid) {
        this.meaPid = meaPid;
    }

    public void setRhythm(int rhythm) {
        this.rhythm = rhythm;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setXdgh(int xdgh) {
        this.xdgh = xdgh;
    }

    public void setXdgs(int xdgs) {
        this.xdgs = xdgs;
    }

    public void setXlbq(int xlbq) {
        this.xlbq = xlbq;
    }
}
