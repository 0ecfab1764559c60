/*
 * Plain Serializable holder for one continuous measurement item: identifiers csid and pid, a time
 * span from sts to ets, data_source, locate_id, and the values sys, dia, spo2, hr and pr. It has
 * only a no-argument constructor, so every field starts at 0 and is filled through setters.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;

public class ContinueItemBean implements Serializable {

    /**
     * No serialVersionUID is declared, so the serialization id is derived by the JVM from the
     * class structure and changes when the fields change.
     */
    private long csid;
    private long pid;
    private long sts;  //开始时间
    /**
     * End of the span that begins at sts. Nothing here enforces that ets is not earlier than sts.
     */
    private long ets;
    private int data_source;
    private int locate_id;

    private int sys;
    private int dia;
    private int spo2;
    private int hr;
    private int pr;

    public ContinueItemBean() {
    }

    public long getCsid() {
        return csid;
    }

    public int getData_source() {
        return data_source;
    }

    public int getDia() {
        return dia;
    }

    public long getEts() {
        return ets;
    }

    public int getHr() {
        return hr;
    }

    public int getLocate_id() {
        return locate_id;
    }

    public long getPid() {
        return pid;
    }

    public int getPr() {
        return pr;
    }

    public int getSpo2() {
        return spo2;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public void setCsid(long csid) {
        this.csid = csid;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setLocate_id(int locate_id) {
        this.locate_id = locate_id;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }
}
