/*
 * Holds one blood-pressure reading with its timing, calibrated pair, ids and two more integer
 * values, and is the element type of the list in MeasureResultBean. Accessors read and write
 * fields directly with no checks.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class NibpDataBean implements Serializable {

    private int dia;
    private int sys;
    /**
     * Start and stop times are raw longs; no unit, and no order between the two, is enforced here.
     */
    private long startTime;
    private long stopTime;
    private int syncSys;
    private int syncDia;
    private int meaId;
    private int meaPid;
    private int ppt;
    private int peak0;

    public NibpDataBean() {

    }

    /**
     * Sets only sys and dia, taking sys first, the reverse of the field declaration order; times,
     * ids, calibrated values, ppt and peak0 stay 0 until their setters run.
     */
    public NibpDataBean(int sys, int dia) {
        this.sys = sys;
        this.dia = dia;

    }

    public int getDia() {
        return dia;
    }

    public int getMeaId() {
        return meaId;
    }

    public int getMeaPid() {
        return meaPid;
    }

    public int getPeak0() {
        return peak0;
    }

    public int getPpt() {
        return ppt;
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

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setMeaId(int meaId) {
        this.meaId = meaId;
    }

    public void setMeaPid(int meaPid) {
        this.meaPid = meaPid;
    }

    public void setPeak0(int peak0) {
        this.peak0 = peak0;
    }

    public void setPpt(int ppt) {
        this.ppt = ppt;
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
