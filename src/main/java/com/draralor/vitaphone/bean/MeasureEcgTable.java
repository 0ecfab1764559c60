/*
 * Holds the summary of one ECG measurement as an ActiveAndroid row in the table MeasureEcgTables:
 * account, heart rate figures, normal and hard-limit flags, and start and end times. dataFrom
 * records whether the row came from a local measurement or from a pushed message. In the latter
 * case, messageHistoryTable links the row to a MessageHistoryTable row; ActiveAndroid stores a
 * Model-typed column as the related row's id. The class defines no queries; callers fill it with
 * the setters and persist it through the Model base class.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;

@Table(name = "MeasureEcgTables")
public class MeasureEcgTable extends Model {
    private static final String TAG = MeasureEcgTable.class.getSimpleName();

    /**
     * Allowed values of dataFrom; the stored integers 1 and 2 must stay as they are for rows
     * already saved.
     */
    public static final int DATA_FORM_LOCAL_MEASURE = 1;
    public static final int DATA_FORM_MESSAGE_PUSH = 2;

    @Column(name = "Account")
    private String account;
    @Column(name = "MesureId")
    private int mesureId;
    @Column(name = "Maxhr")
    private int maxhr;//最大心率
    @Column(name = "Minhr")
    private int minhr;//最小心率
    @Column(name = "IsNormal")
    private boolean isNormal;//心电图是否正常
    @Column(name = "IsOverHardLimit")
    private boolean isOverHardLimit;//心电图是否超出硬限制
    /**
     * Start time, kept as a long; ets is the matching end time.
     */
    @Column(name = "Sts")
    private long sts;//开始时间
    @Column(name = "Ets")
    private long ets;//结束时间
    @Column(name = "Xdgh")
    private int xdgh;
    @Column(name = "Xdgs")
    private int xdgs;
    @Column(name = "Xlbq")
    private int xlbq;//心率不齐
    @Column(name = "Hr")
    private int hr;//心率
    @Column(name = "Dxxl")
    private int dxxl;
    @Column(name = "MesurePid")
    private int mesurePid;
    @Column(name = "DeviceType")
    private int deviceType;
    @Column(name = "DataFrom")
    private int dataFrom;//测量数据来源(本地测量==1  消息推送==2)
    /**
     * Stored as a reference to the related MessageHistoryTable row, so that row should be saved
     * before this one.
     */
    @Column(name = "MessageHistoryTable")
    private MessageHistoryTable messageHistoryTable;//关联的messageHistoryTable

    /**
     * ActiveAndroid builds instances through this no-argument constructor when it loads rows, so
     * it has to stay.
     */
    public MeasureEcgTable() {

    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getMesureId() {
        return mesureId;
    }

    public void setMesureId(int mesureId) {
        this.mesureId = mesureId;
    }

    public int getMaxhr() {
        return maxhr;
    }

    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public int getMinhr() {
        return minhr;
    }

    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }

    public boolean isOverHardLimit() {
        return isOverHardLimit;
    }

    /**
     * The setters for the two boolean flags drop the "is" prefix, while the getters keep it.
     */
    public void setOverHardLimit(boolean overHardLimit) {
        isOverHardLimit = overHardLimit;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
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

    public int getXdgh() {
        return xdgh;
    }

    public void setXdgh(int xdgh) {
        this.xdgh = xdgh;
    }

    public int getXdgs() {
        return xdgs;
    }

    public void setXdgs(int xdgs) {
        this.xdgs = xdgs;
    }

    public int getXlbq() {
        return xlbq;
    }

    public void setXlbq(int xlbq) {
        this.xlbq = xlbq;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getDxxl() {
        return dxxl;
    }

    public void setDxxl(int dxxl) {
        this.dxxl = dxxl;
    }

    public int getMesurePid() {
        return mesurePid;
    }

    public void setMesurePid(int mesurePid) {
        this.mesurePid = mesurePid;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDataFrom() {
        return dataFrom;
    }

    public void setDataFrom(int dataFrom) {
        this.dataFrom = dataFrom;
    }

    public MessageHistoryTable getMessageHistoryTable() {
        return messageHistoryTable;
    }

    public void setMessageHistoryTable(MessageHistoryTable hisTable) {
        messageHistoryTable = hisTable;
    }
}
