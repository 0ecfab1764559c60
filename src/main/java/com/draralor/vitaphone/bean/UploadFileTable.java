/*
 * Stores measurement files that wait for upload as ActiveAndroid rows in the UploadFileTable
 * table. Each row is keyed by its measurement number (column meaNumber) together with one of the
 * type constants. saveOrUpdate and saveOrUpdatePdf either insert a new row or point an existing
 * row at a new file. When they repoint a row, they reset its upload flag to 0, which brings it
 * back into the two unuploaded queries. updateIsUploadState sets that flag after an upload
 * attempt, and containFile checks for a row by the same key.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 需要上传的测量文件表
 */
@Table(name = "UploadFileTable")
public class UploadFileTable extends Model implements Serializable {

    /**
     * Values stored in the type column. findUnUploadedSyncDataTableExceptDynamicFile filters out
     * DYNAMIC_MEASURE by its literal value 2, so renumbering these constants also changes what
     * that query excludes.
     */
    public static final int SINGLE_MEASURE = 0;// 单次测量,包含血氧,心率、血压测量；
    public static final int CALIBRATE_MEASURE = 1;// 校准测量
    public static final int DYNAMIC_MEASURE = 2;// 动态测量
    public static final int DYNAMIC_REPORT = 3;// 动态测量报告

    /**
     * Part of the Java serialized form; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    /**
     * True when at least one row has this measurement number and type, which is the same key
     * saveOrUpdate uses to decide between insert and update.
     */
    public static boolean containFile(String meaNumber, int type) {
        boolean isExits = false;
        List<UploadFileTable> dynamicList = new Select().from(UploadFileTable.class).where("meaNumber = ? and type=?", meaNumber, type).execute();
        isExits = dynamicList != null && dynamicList.size() > 0;
        return isExits;
    }

    /**
     * 查找所有没有成功上传的数据
     */
    public static List<UploadFileTable> findUnUploadedSyncDataTableDB() {
        // Rows whose upload flag is still 0, newest id first.
        List<UploadFileTable> tempList = new Select().from(UploadFileTable.class).where("isUploadSuccess = ?", 0).orderBy("id desc").execute();

        List<UploadFileTable> returnList = null;

        // An empty result becomes null, so callers must test for null rather than for an empty
        // list.
        returnList = tempList.isEmpty() ? null : tempList;

        return returnList;
    }

    /**
     * 查找所有没有成功上传的数据(动态文件除外)
     */
    public static List<UploadFileTable> findUnUploadedSyncDataTableExceptDynamicFile() {
        // Same as above but drops rows of type 2 (DYNAMIC_MEASURE); DYNAMIC_REPORT rows (type 3)
        // are still returned.
        List<UploadFileTable> tempList = new Select().from(UploadFileTable.class).where("isUploadSuccess = ? and type != ?", 0, 2).orderBy("id desc").execute();

        List<UploadFileTable> returnList = null;

        // Same null-for-empty contract as findUnUploadedSyncDataTableDB.
        returnList = tempList.isEmpty() ? null : tempList;

        return returnList;
    }

    /**
     * 保存或更新
     */
    public static long saveOrUpdate(UploadFileTable table) {
        // Returns -1 for null input, 0 when the stored row already points at this file, and 1
        // after an insert or an update.
        if (table == null) {
            return -1;
        }
        // The query uses the column name meaNumber, which is mapped to the meaNum field.
        List<UploadFileTable> ups = new Select().from(UploadFileTable.class)
                .where("meaNumber = ? and type = ?", table.getMeaNum(), table.getType()).execute();
        if (ups != null && ups.size() > 0) {
            // 确认存在文件路径相同的数据，避免重复保存相同的测量数据到上传文件表
            Logger.info("feng", table.getFilePath()+"++++"+ups.get(0).getFilePath());
            // Only the first matching row's path is compared. Example: stored a.dat and incoming
            // a.dat returns 0 and leaves the upload flag as it is; incoming b.dat falls through to
            // the update.
            if (table.getFilePath().equals(ups.get(0).getFilePath())) {
                return 0;
            }
            // Updates every row with this key, replacing the path and resetting isUploadSuccess to
            // 0 so the unuploaded queries return the file again; no other column of the incoming
            // object is written.
            new Update(UploadFileTable.class).set("filePath = ? ,isUploadSuccess=?",table.getFilePath(),0).where("meaNumber = ? and type = ?", table.getMeaNum(), table.getType()).execute();
        } else {
            // No row has this key yet, so the whole object is inserted with all its column fields.
            table.save();
        }
        return 1;
    }

    /**
     * 更新pdf及相关数据文件
     */
    public static long saveOrUpdatePdf(UploadFileTable table) {
        // Same return codes as saveOrUpdate.
        if (table == null) {
            return -1;
        }
        List<UploadFileTable> ups = new Select().from(UploadFileTable.class)
                .where("meaNumber = ? and type = ?", table.getMeaNum(), table.getType()).execute();
        if (ups != null && ups.size() > 0) {
            // 确认存在文件路径相同的数据，避免重复保存相同的测量数据到上传文件表
            if (table.getFilePath().equals(ups.get(0).getFilePath())) {
                return 0;
            }
            // Besides the path and the reset flag, this variant also copies cpdfts and dynamicJson
            // onto the existing rows. An unchanged path returns 0 above before these are written,
            // even if cpdfts or dynamicJson differ.
            new Update(UploadFileTable.class).set("filePath = ? ,isUploadSuccess=? ,cpdfts = ?,dynamicJson=?",table.getFilePath(),0,table.getCpdfts(),table.getDynamicJson())
                    .where("meaNumber = ? and type = ?", table.getMeaNum(), table.getType()).execute();
        } else {
            table.save();
        }
        return 1;
    }

    // 更新是否已经上传的状态
    public static void updateIsUploadState(String meaNumber, int isUploadState, int type) {
        // Sets the flag on all rows with this key; SQLite matches column names case-insensitively,
        // so IsUploadSuccess writes the isUploadSuccess column. Passing 0 puts the rows back into
        // the unuploaded queries.
        new Update(UploadFileTable.class).set("IsUploadSuccess = ?", isUploadState).where("meaNumber = ? and type = ?", meaNumber, type).execute();
    }

    @Column(name = "account")
    private String account;// 账号
    @Column(name = "bpTag")
    private String bpTag;// 校正标签
    @Column(name = "bptagNumber")
    private int bptagNumber;// 校正标签组数
    @Column(name = "cid")
    private long cid;// 动态血压id
    @Column(name = "cpdfts")
    private String cpdfts;// 动态血压发pdf源文件的时间戳

    @Column(name = "dataSource")
    private int dataSource;// 数据上传来源:1为智能手表，2为血压计，3为体温仪，0为其他；
    @Column(name = "dinterval")
    private int dinterval;// 动态时间间隔- 分钟
    @Column(name = "dperiod")
    private String dperiod;// 动态时间范围
    // 动态血压json数据
    @Column(name = "dynamicJson")
    private String dynamicJson;

    @Column(name = "filePath")
    private String filePath;// 上传文件的路径
    @Column(name = "filehashTxt")
    private String filehashTxt;// 动态血压上传文件时候添加的hash

    @Column(name = "getuptime")
    private long getuptime;// 动态血压时用于改变童名。1 id童名成功
    @Column(name = "isUploadSuccess")
    private int isUploadSuccess;// 0:未上传成功 ；1：上传成功
    /**
     * Mapped to column meaNumber, the name every query in this class filters on.
     */
    @Column(name = "meaNumber")
    private String meaNum;// 测量码
    @Column(name = "ninterval")
    private int ninterval;// 时间间隔- 分钟
    @Column(name = "nperiod")
    private String nperiod;// 时间范围
    @Column(name = "startTime")
    private long startTime;// 测量开始时间

    @Column(name = "stopTime")
    private long stopTime;// 测量结束时间
    /**
     * Holds one of the four constants at the top of the class and forms the row key together with
     * meaNum.
     */
    @Column(name = "type")
    private int type;// 测量类型

    /**
     * Public, unlike the other columns, so it can be assigned directly as well as through
     * setUserId.
     */
    @Column(name = "userId")
    public String userId;// 用户ID

    public UploadFileTable() {

    }

    public String getAccount() {
        return account;
    }

    public String getBpTag() {
        return bpTag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    public long getCid() {
        return cid;
    }

    public String getCpdfts() {
        return cpdfts;
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getDinterval() {
        return dinterval;
    }

    public String getDperiod() {
        return dperiod;
    }

    public String getDynamicJson() {
        return dynamicJson;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilehashTxt() {
        return filehashTxt;
    }

    public long getGetuptime() {
        return getuptime;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public String getMeaNum() {
        return meaNum;
    }

    public int getNinterval() {
        return ninterval;
    }

    public String getNperiod() {
        return nperiod;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBpTag(String bpTag) {
        this.bpTag = bpTag;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setCpdfts(String cpdfts) {
        this.cpdfts = cpdfts;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setDinterval(int dinterval) {
        this.dinterval = dinterval;
    }

    public void setDperiod(String dperiod) {
        this.dperiod = dperiod;
    }

    public void setDynamicJson(String dynamicJson) {
        this.dynamicJson = dynamicJson;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilehashTxt(String filehashTxt) {
        this.filehashTxt = filehashTxt;
    }

    public void setGetuptime(long getuptime) {
        this.getuptime = getuptime;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public void setMeaNum(String meaNum) {
        this.meaNum = meaNum;
    }

    public void setNinterval(int ninterval) {
        this.ninterval = ninterval;
    }

    public void setNperiod(String nperiod) {
        this.nperiod = nperiod;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints only a subset of the columns, including dynamicJson, which can make the output
        // long.
        return "UploadFileTable{" + "userId='" + userId + '\'' + ", meaNum='" + meaNum + '\'' + ", type=" + type + ", isUploadSuccess=" + isUploadSuccess
                + ", filePath='" + filePath + '\'' + ", bpTag='" + bpTag + '\'' + ", dynamicJson='" + dynamicJson + '\'' + ", cpdfts='" + cpdfts + '\'' + '}';
    }
}
