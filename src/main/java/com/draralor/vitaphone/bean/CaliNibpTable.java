/*
 * Persists blood-pressure calibration records as ActiveAndroid rows in the CaliNibpTable table and
 * queries them. Records come from the constructor or from JSON through createBeanFromJson.
 * insertTable saves a record only when no stored row has the same bptag. isUploadSuccess marks
 * upload state: findUnUploadedData reads it, and updateIsUploadState sets it by meaNumber. Two
 * lookups return a user's newest records, one ordered by start time and the other by row id.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 血压校准存储
 */
@Table(name = "CaliNibpTable")
public class CaliNibpTable extends Model implements Serializable {
    /**
     * Stored as text. createBeanFromJson builds it from the numeric pid, e.g. 1024 becomes "1024".
     */
    @Column(name = "caliUserId")
    private String caliUserId;

    @Column(name = "caliSys")
    private int caliSys;

    @Column(name = "caliDia")
    private int caliDia;

    @Column(name = "caliPtt0")
    private int caliPtt0;

    @Column(name = "caliStartTime")
    private long caliStartTime;

    @Column(name = "caliStopTime")
    private long caliStopTime;

    /**
     * insertTable uses this as the duplicate key.
     */
    @Column(name = "bptag")
    private String bptag;

    /**
     * Neither constructor nor createBeanFromJson sets this; in the code shown, only setFileName
     * fills it.
     */
    @Column(name = "fileName")
    private String fileName;

    @Column(name = "bptagNumber")
    private int bptagNumber;  //标记血压数

    @Column(name = "isUploadSuccess")
    private int isUploadSuccess;  //0-未上传，1已上传

    /**
     * The match key for updateIsUploadState. Records built from JSON get an empty string here.
     */
    @Column(name = "meaNumber")
    private String meaNumber;  //测量标识

    /**
     * ActiveAndroid needs a no-argument constructor to build objects from query rows.
     */
    public CaliNibpTable() {
    }
    /**
     * @param caliUserId       用户标识
     * @param caliDia          血压校准舒张压
     * @param caliSys          血压校准收缩压
     * @param caliPtt0         血压校准PTT0
     * @param bptag            存储标签
     * @param caliStartTime    校准开始时间戳
     * @param caliStopTime     校准结束时间戳
     * @param meaNumber        测量标识
     * @param isUploadSuccess  0-未上传
     */
    public CaliNibpTable(String caliUserId, int caliSys, int caliDia, int caliPtt0, String bptag,
                         long caliStartTime, long caliStopTime, String meaNumber, int isUploadSuccess) {
        // fileName and bptagNumber are not parameters, so they keep their defaults, null and 0.
        this.caliUserId = caliUserId;
        this.caliSys = caliSys;
        this.caliDia = caliDia;
        this.caliPtt0 = caliPtt0;
        this.caliStartTime = caliStartTime;
        this.caliStopTime = caliStopTime;
        this.bptag = bptag;
        this.meaNumber = meaNumber;
        this.isUploadSuccess = isUploadSuccess;
    }

    /**
     * 获取未上传的数据
     * @return
     */
    public static List<CaliNibpTable> findUnUploadedData() {
        // Returns rows with isUploadSuccess 0 for all users, newest row id first.
        List<CaliNibpTable> records = new Select()
                .from(CaliNibpTable.class)
                .where("isUploadSuccess = ?", 0)
                .orderBy("id desc")
                .execute();
        // Returns null rather than an empty list when nothing is pending, so callers must
        // null-check.
        return records.isEmpty() ? null : records;
    }

    public static CaliNibpTable getLaterCaliNibp(String account) {
        // Picks the user's record with the latest caliStartTime, which is not necessarily the last
        // one inserted. Returns null when the account has no rows.
        List<CaliNibpTable> records = new Select()
                .from(CaliNibpTable.class)
                .where("caliUserId = ?", account)
                .orderBy("caliStartTime desc")
                .limit(1)
                .execute();

        return records != null && records.size() >= 1 ? records.get(0) : null;
    }

    public static List<CaliNibpTable> getLaterCaliNibpByAccount(String caliUserId, int record_count) {
        // Orders by row id, i.e. insertion order, and returns at most record_count rows. The
        // query's list is returned directly, without the empty-to-null conversion used in
        // findUnUploadedData.
        return new Select().from(CaliNibpTable.class)
                .where("caliUserId = ?", caliUserId)
                .orderBy("id desc")
                .limit(record_count)
                .execute();
    }

    public static CaliNibpTable createBeanFromJson(JSONObject caliJson) {
        CaliNibpTable table = null;
        if (caliJson != null) {
            // pid is read as a long and turned into text when the record is built below.
            long caliUserId = JsonUtils.getLong(caliJson, "pid");
            int caliSys = JsonUtils.getInt(caliJson, "syncsys");
            int caliDia = JsonUtils.getInt(caliJson, "syncdia");
            int caliPtt0 = JsonUtils.getInt(caliJson, "ppt0");
            String bptag = JsonUtils.getString(caliJson, "bptag");
            long caliStartTime = JsonUtils.getLong(caliJson, "sts");
            long caliStopTime = JsonUtils.getLong(caliJson, "ets");

            // Returns null if any of syncsys, syncdia or ppt0 is zero or negative, e.g. sys 120,
            // dia 80, ppt0 0 yields null. Accepted records are marked uploaded (1) and get an
            // empty meaNumber.
            if (caliSys > 0 && caliDia > 0 && caliPtt0 > 0) {
                table = new CaliNibpTable("" + caliUserId, caliSys, caliDia, caliPtt0, bptag,
                        caliStartTime, caliStopTime, "", 1);
            }
        }
        return table;
    }

    //通过bptag插入校准数据
    public static void insertTable(CaliNibpTable table) {
        // Skips the save when a row with the same bptag already exists, and ignores a null table.
        if (table != null && new Select().from(CaliNibpTable.class)
                .where("bptag = ?", table.getBptag())
                .count() < 1) {
            table.save();
        }
    }

    public static void updateIsUploadState(String meaNumber, int isUploadSuccess) {
        // Updates every row with the given meaNumber. Records built from JSON share the empty
        // meaNumber, so passing "" affects all of them.
        new Update(CaliNibpTable.class)
                .set("IsUploadSuccess = ?", isUploadSuccess)
                .where("meaNumber = ?", meaNumber)
                .execute();
    }

    public String getBptag() {
        return bptag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    public int getCaliDia() {
        return caliDia;
    }

    public int getCaliPtt0() {
        return caliPtt0;
    }

    public long getCaliStartTime() {
        return caliStartTime;
    }

    public long getCaliStopTime() {
        return caliStopTime;
    }

    public int getCaliSys() {
        return caliSys;
    }

    public String getCaliUserId() {
        return caliUserId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public String getMeaNumber() {
        return meaNumber;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public void setCaliDia(int caliDia) {
        this.caliDia = caliDia;
    }

    public void setCaliPtt0(int caliPtt0) {
        this.caliPtt0 = caliPtt0;
    }

    public void setCaliStartTime(long caliStartTime) {
        this.caliStartTime = caliStartTime;
    }

    public void setCaliStopTime(long caliStopTime) {
        this.caliStopTime = caliStopTime;
    }

    public void setCaliSys(int caliSys) {
        this.caliSys = caliSys;
    }

    public void setCaliUserId(String caliUserId) {
        this.caliUserId = caliUserId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setMeaNumber(String meaNumber) {
        this.meaNumber = meaNumber;
    }

    @Override
    public String toString() {
        // bptagNumber and meaNumber are not included in this text.
        return "CaliNibpTable{" +
                "caliUserId='" + caliUserId + '\'' +
                ", caliPtt0=" + caliPtt0 +
                ", caliSys=" + caliSys +
                ", caliDia=" + caliDia +
                ", caliStartTime=" + caliStartTime +
                ", caliStopTime=" + caliStopTime +
                ", bptag='" + bptag + '\'' +
                ", fileName='" + fileName + '\'' +
                ", isUploadSuccess=" + isUploadSuccess +
                '}';
    }
}
