/*
 * Plain holder for one continuous report: its id, pid, the time span sts to ets, data_source and
 * locate_id. Unlike ContinueItemBean, it carries no measured values and is not Serializable.
 * ContinueListAdapter reads sts and ets from it to label each row.
 */
package com.draralor.vitaphone.bean;

public class ContinueReportBean {

    private long id;
    private long pid;
    private long sts;
    private long ets;
    private int data_source;
    private int locate_id;


    public ContinueReportBean() {
    }

    public int getData_source() {
        return data_source;
    }

    public long getEts() {
        return ets;
    }

    public long getId() {
        return id;
    }

    public int getLocate_id() {
        return locate_id;
    }

    public long getPid() {
        return pid;
    }

    public long getSts() {
        return sts;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocate_id(int locate_id) {
        this.locate_id = locate_id;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }
}
