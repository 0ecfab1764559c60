/*
 * Holds one breath measurement row for a list: device type, relax value, start and end times and a
 * data file path, filled by a two-argument constructor plus setters.
 */
package com.draralor.vitaphone.bean.reportbeans;

import java.io.Serializable;

public class ListViewBreathDataBean implements Serializable {

    private int deviceType;
    /**
     * 结束时间
     */
    private long ets;

    private int relax;
    /**
     * 开始时间
     */
    private long sts;
    /**
     * 数据文件路径
     */
    private String rtFile;

    /**
     * Only deviceType and relax are set here. sts and ets stay 0 and rtFile stays null until their
     * setters run.
     */
    public ListViewBreathDataBean(int deviceType, int relax) {
        super();
        this.deviceType = deviceType;
        this.relax = relax;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getEts() {
        return ets;
    }

    public int getRelax() {
        return relax;
    }

    public String getRtFile() {
        return rtFile;
    }

    public long getSts() {
        return sts;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setRelax(int relax) {
        this.relax = relax;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }


}
