/*
 * Plain Serializable holder for a dynamic measurement's settings: start and end values, an id,
 * separate day and night intervals, a status, and the night start and stop as strings. It has no
 * logic. Each field can be set on its own, and nothing checks the intervals or times against each
 * other.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so serializing an instance needs nothing beyond
 * implementing Serializable.
 */
public class DynamicMeasureModeTable implements Serializable{
    private long sts;
    private long ets;
    private long dynaId;
    private int nightInterval;
    private int dayInterval;
    private int status;
    private String nightStart;
    private String nightStop;
    public DynamicMeasureModeTable() {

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

    public long getDynaId() {
        return dynaId;
    }

    public void setDynaId(long dynaId) {
        this.dynaId = dynaId;
    }

    public int getNightInterval() {
        return nightInterval;
    }

    public void setNightInterval(int nightInterval) {
        this.nightInterval = nightInterval;
    }

    public int getDayInterval() {
        return dayInterval;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNightStart() {
        return nightStart;
    }

    public void setNightStart(String nightStart) {
        this.nightStart = nightStart;
    }

    public String getNightStop() {
        return nightStop;
    }

    public void setNightStop(String nightStop) {
        this.nightStop = nightStop;
    }
}
