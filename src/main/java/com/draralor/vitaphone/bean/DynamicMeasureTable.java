/*
 * Maps one dynamic measurement batch to a row of the ActiveAndroid table DynamicMeasureTable, and
 * gathers the static queries and updates that act on those rows. A row is found either by the pair
 * meaUserPid and meaNumber or by meaNumber alone. Most updates use meaNumber alone, so they change
 * every row that shares it, across users. insertOrUpdate creates a row or refreshes its readings,
 * and the update methods then move flags along: syncState through the SYNC_STATE constants,
 * uplaodType and isUpload for the upload step, synupload from 0 to 1, and synfile to 2. The query
 * methods return rows by these flags, mostly newest first.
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

@Table(name = "DynamicMeasureTable")
public class DynamicMeasureTable extends Model implements Serializable{

    /**
     * Log tag, used only when getSyncDataState finds no row.
     */
    private static final String TAG = DynamicMeasureTable.class.getSimpleName();
    /**
     * Together with meaNumber, this is the key that insertOrUpdate, updateStop and updateStopTime
     * match on. No unique constraint is declared, so several rows can share the pair, and those
     * updates then change all of them.
     */
    @Column(name = "meaUserPid")
    private String meaUserPid;
    @Column(name = "meaNumber")
    private String meaNumber;
    @Column(name = "sys")
    private int sys;
    @Column(name = "dia")
    private int dia;
    @Column(name = "hr")
    private int hr;
    @Column(name = "startTime")
    private long startTime;
    @Column(name = "stopTime")
    private long stopTime;
    @Column(name = "account")
    private String account;
    @Column(name = "caliSys")
    private int caliSys;
    @Column(name = "caliDia")
    private int caliDia;
    @Column(name = "caliTag")
    private String caliTag;
    @Column(name = "isUpload")
    private boolean isUpload;
    @Column(name = "isMeasureStop")
    private boolean isMeasureStop;
    /**
     * Holds one of the SYNC_STATE_ constants. findNotCompleteSyncData treats every value other
     * than SYNC_STATE_COMPLETE_SYNC as unfinished.
     */
    @Column(name = "syncState")
    private int syncState;
    @Column(name = "isAlwaysParse")
    private boolean isAlwaysParse;
    @Column(name = "getTime")
    private String getTime;
    @Column(name = "meaFilePath")
    private String meaFilePath;
    /**
     * Holds an UPLOAD_TYPE_ constant, written by updateUploadType and read by the two
     * findItemNotUpload queries. The column name keeps this spelling in every query string.
     */
    @Column(name = "uplaodType")
    private int uplaodType;
    @Column(name = "cid")
    private long cid;
    @Column(name = "dynId")
    private long dynId;
    @Column(name = "dperiod")
    private String dperiod;
    @Column(name = "dinterval")
    private int dinterval;
    @Column(name = "nperiod")
    private String nperiod;
    @Column(name = "ninterval")
    private int ninterval;
    @Column(name = "dataSource")
    private int dataSource;

    /**
     * Stays 0 until updateUploadFile sets it to 1. findAllNotUploadDynamicFromDB and
     * findAllUploadDynamicFromDB split rows on exactly these two values.
     */
    @Column(name = "synupload")
    private int synupload;
    /**
     * Set to 2 by updateSynFile and returned by getSyncDataState; otherwise it keeps whatever
     * value the row was saved with.
     */
    @Column(name = "synfile")
    private int synfile;



    /**
     * Values for uplaodType. findItemNotUploadAndFirst returns all rows of the first type whatever
     * their isUpload flag, while findItemNotUploadAndSecond also requires isUpload to be false.
     */
    public static final int UPLOAD_TYPE_FIRST_UPLOAD = 0;
    public static final int UPLOAD_TYPE_SECOND_UPLOAD = 1;


    /***
     * 不同步
     */
    public static final int SYNC_STATE_NOT_SYNC = 0;
     /***
     * 部分同步
     */
    public static final int SYNC_STATE_PART_SYNC = 1;
    /***
     * 完成同步
     */
    public static final int SYNC_STATE_COMPLETE_SYNC = 2;


    public String getMeaUserPid() {
        return meaUserPid;
    }

    public void setMeaUserPid(String meaUserPid) {
        this.meaUserPid = meaUserPid;
    }

    public String getMeaNumber() {
        return meaNumber;
    }

    public void setMeaNumber(String meaNumber) {
        this.meaNumber = meaNumber;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCaliSys() {
        return caliSys;
    }

    public void setCaliSys(int caliSys) {
        this.caliSys = caliSys;
    }

    public int getCaliDia() {
        return caliDia;
    }

    public void setCaliDia(int caliDia) {
        this.caliDia = caliDia;
    }

    public String getCaliTag() {
        return caliTag;
    }

    public void setCaliTag(String caliTag) {
        this.caliTag = caliTag;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public boolean isAlwaysParse() {
        return isAlwaysParse;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }


    public void setAlwaysParse(boolean alwaysParse) {
        isAlwaysParse = alwaysParse;
    }

    public boolean isMeasureStop() {
        return isMeasureStop;
    }

    public void setMeasureStop(boolean measureStop) {
        isMeasureStop = measureStop;
    }

    public String getMeaFilePath() {
        return meaFilePath;
    }

    public void setMeaFilePath(String meaFilePath) {
        this.meaFilePath = meaFilePath;
    }

    public int getUplaodType() {
        return uplaodType;
    }

    public void setUplaodType(int uplaodType) {
        this.uplaodType = uplaodType;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getDynId() {
        return dynId;
    }

    public void setDynId(long dynId) {
        this.dynId = dynId;
    }

    public String getDperiod() {
        return dperiod;
    }

    public void setDperiod(String dperiod) {
        this.dperiod = dperiod;
    }

    public int getDinterval() {
        return dinterval;
    }

    public void setDinterval(int dinterval) {
        this.dinterval = dinterval;
    }

    public String getNperiod() {
        return nperiod;
    }

    public void setNperiod(String nperiod) {
        this.nperiod = nperiod;
    }

    public int getNinterval() {
        return ninterval;
    }

    public void setNinterval(int ninterval) {
        this.ninterval = ninterval;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public int getSynupload() {
        return synupload;
    }

    public void setSynupload(int synupload) {
        this.synupload = synupload;
    }

    public int getSynfile() {
        return synfile;
    }

    public void setSynfile(int synfile) {
        this.synfile = synfile;
    }

    /**
     * Keeps one logical row per user and batch. A null argument does nothing. If any row already
     * has the same meaUserPid and meaNumber, only sys, dia, hr, stopTime, isMeasureStop and
     * syncState are overwritten on every such row, and the other fields, startTime included, stay
     * as stored. Otherwise save() inserts the object as a new row.
     */
    public static void insertOrUpdate(DynamicMeasureTable dynamicMeasureTable) {
        if (dynamicMeasureTable != null) {
            //根据 用户和批次号 查询数据库中是否存在
            long tempCount = new Select().from(DynamicMeasureTable.class).where("meaUserPid = ? and meaNumber = ?", dynamicMeasureTable.getMeaUserPid(), dynamicMeasureTable.getMeaNumber()).count();
            if (tempCount >= 1) {
                new Update(DynamicMeasureTable.class).set("sys = ?,dia = ?,hr=?,stopTime=?,isMeasureStop=?,syncState=?", dynamicMeasureTable.getSys(), dynamicMeasureTable.getDia(), dynamicMeasureTable.getHr(),dynamicMeasureTable.getStopTime(),dynamicMeasureTable.isMeasureStop(),dynamicMeasureTable.getSyncState()).where("meaUserPid = ? and meaNumber = ?", dynamicMeasureTable.getMeaUserPid(), dynamicMeasureTable.getMeaNumber()).execute();
            } else {
                dynamicMeasureTable.save();
            }
        }
    }


    /**
     * Sets isUpload on every row with this batch number, whatever its user. true is written as 1
     * and false as 0, matching the integer form in which the boolean column is stored.
     */
    public static void updateUplaodState(String startTs, boolean isUploaded) {
        int isUploadedState = 0;
        if (isUploaded) {
            isUploadedState = 1;
        }
        new Update(DynamicMeasureTable.class).set("isUpload = ?", isUploadedState).where("meaNumber=?", startTs).execute();
    }

    /**
     * Records the upload step in one statement: uplaodType, dynId and isUpload are written
     * together to all rows with this batch number, with isUpload converted to 1 or 0 as in
     * updateUplaodState.
     */
    public static void updateUploadType(String startTs, int uploadType, String dynId, boolean isUpload) {
        int isUploadState = 0;
        if (isUpload) {
            isUploadState = 1;
        }
        new Update(DynamicMeasureTable.class).set("uplaodType = ?,dynId = ? ,isUpload = ?", uploadType, dynId, isUploadState).where("meaNumber=?", startTs).execute();
    }

    /**
     * Only the key fields of dynamicMeasureTable are read, so it must not be null, but its own
     * stopTime and isMeasureStop are ignored. The arguments supply the new values for all rows
     * with that user and batch.
     */
    public static void updateStop(long stopTime, boolean isMeasureStop, DynamicMeasureTable dynamicMeasureTable) {
        int measureTs = 0;
        if (isMeasureStop) {
            measureTs = 1;
        }

        new Update(DynamicMeasureTable.class).set("stopTime=?,isMeasureStop=?", stopTime, measureTs).where("meaUserPid = ? and meaNumber = ?", dynamicMeasureTable.getMeaUserPid(), dynamicMeasureTable.getMeaNumber()).execute();
    }

    /**
     * Works like updateStop but leaves isMeasureStop unchanged.
     */
    public static void updateStopTime(long stopTime, DynamicMeasureTable dynamicMeasureTable) {

        new Update(DynamicMeasureTable.class).set("stopTime=?", stopTime).where("meaUserPid = ? and meaNumber = ?", dynamicMeasureTable.getMeaUserPid(), dynamicMeasureTable.getMeaNumber()).execute();
    }

    /**
     * Returns rows whose synupload is still 0, ordered by row id descending so the most recently
     * inserted row comes first.
     */
    public static List<DynamicMeasureTable> findAllNotUploadDynamicFromDB() {
        List<DynamicMeasureTable> resultList = null;
        Select select = new Select();
        resultList = select.from(DynamicMeasureTable.class).where("synupload = ?", 0).orderBy("id desc").execute();
        return resultList;
    }

    /**
     * Uses the same ordering as findAllNotUploadDynamicFromDB, for rows that updateUploadFile has
     * marked with synupload 1.
     */
    public static List<DynamicMeasureTable> findAllUploadDynamicFromDB() {
        List<DynamicMeasureTable> resultList = null;
        Select select = new Select();
        resultList = select.from(DynamicMeasureTable.class).where("synupload = ?", 1).orderBy("id desc").execute();
        return resultList;
    }

    /**
     * Returns the row with this batch number that has the latest startTime, or null when none
     * matches. limit(1) keeps the result to one row even if several users share the number.
     */
    public static DynamicMeasureTable findDateByMeaNumber(String meaNumber) {

        List<DynamicMeasureTable> tempList = new Select().from(DynamicMeasureTable.class).where("meaNumber= ?", meaNumber).orderBy("startTime desc").limit(1).execute();
        if (tempList != null && tempList.size() >= 1) {
            return tempList.get(0);
        }

        return null;
    }


    /**
     * Returns the latest row, by startTime, for this user and data source whose syncState is
     * anything other than SYNC_STATE_COMPLETE_SYNC, so both 0 and 1 qualify. Returns null if every
     * matching row is complete or none exists.
     */
    public static DynamicMeasureTable findNotCompleteSyncData(long meaUserPid,int dataSource) {
        List<DynamicMeasureTable> tempList = new Select()
                .from(DynamicMeasureTable.class)
                .where("syncState != ? and meaUserPid= ? and dataSource = ?",SYNC_STATE_COMPLETE_SYNC,meaUserPid,dataSource)
                .orderBy("startTime desc")
                .limit(1)
                .execute();

        if (tempList != null && tempList.size() >= 1) {
            return tempList.get(0);
        }

        return null;
    }


    /**
     * Has no isUpload filter, unlike findItemNotUploadAndSecond, and the result has no ordering
     * clause.
     */
    public static List<DynamicMeasureTable> findItemNotUploadAndFirst() {

        return new Select().from(DynamicMeasureTable.class).where("uplaodType = ?", UPLOAD_TYPE_FIRST_UPLOAD).execute();
    }

    public static List<DynamicMeasureTable> findItemNotUploadAndSecond() {

        return new Select().from(DynamicMeasureTable.class).where("uplaodType = ? and isUpload = ?", UPLOAD_TYPE_SECOND_UPLOAD, false).execute();
    }


    /**
     * Pages through one user's rows, newest first by row id. For example, offset 20 and count 10
     * skip the 20 newest rows and return at most the next 10.
     */
    public static List<DynamicMeasureTable> findItemDataOffsetByCountNoType(String meaUserPid, int offset, int count, int measureTaskType) {

        return new Select().from(DynamicMeasureTable.class).where("meaUserPid = ?", meaUserPid).orderBy("id desc").offset(offset).limit(count).execute();
    }

    // 批次号不存在时返回 2，否则返回 0
    public static int isAlwaysSync(String startTs) {
        // Any number of matching rows, one or several, gives 0.
        int isAlwaysSync = 0;
        List<DynamicMeasureTable> tempList = new Select().from(DynamicMeasureTable.class).where("meaNumber = ?", startTs).execute();
        if (tempList == null || tempList.size() < 1) {
            isAlwaysSync = 2;
        }
        return isAlwaysSync;
    }



    public static void updateUploadFile(String startTs) {
        // Moves every row with this batch number from the not-uploaded list to the uploaded list
        // of the two findAll queries.
        new Update(DynamicMeasureTable.class).set("synupload = ?", 1).where("meaNumber=?", startTs).execute();
    }

    /**
     * Despite the name, returns the synfile column, not syncState, of the first row the unordered
     * query yields. With no matching row it logs and returns 0, so a missing batch and a row with
     * synfile 0 look the same to the caller.
     */
    public static int getSyncDataState(String measureDataNumber) {
        int syncState = 0;
        List<DynamicMeasureTable> tempList = new Select().from(DynamicMeasureTable.class).where("meaNumber = ?", measureDataNumber).execute();
        if (tempList == null || tempList.size() < 1) {
            Logger.info(TAG, "批次号不存在");
        } else {
            syncState = tempList.get(0).getSynfile();
        }
        return syncState;
    }

    /***
     * 更新同步状态和上传状态
     */
    public static void setSyncDataState(String measureDataNumber, int syncState, boolean isUpload) {

        int isUploadState = 0;
        if (isUpload) {
            isUploadState = 1;
        }

        // The where clause uses meaNumber only, so every user's row with this batch number
        // changes.
        new Update(DynamicMeasureTable.class).set("syncState = ?,isUpload = ?", syncState, isUploadState).where("meaNumber=?", measureDataNumber).execute();
    }

    /***
     * 更新同步状态和停止时间
     * @param measureDataNumber
     * @param syncState
     */
    public static void setSyncDataStateAndStopTime(String measureDataNumber, int syncState, long seconds, boolean isStop, boolean isUpload) {
        // Both booleans become 1 or 0 before binding, as in the other update methods.
        int measureTs = 0;
        if (isStop) {
            measureTs = 1;
        }

        int isUploadState = 0;
        if (isUpload) {
            isUploadState = 1;
        }

        // Stays 0 when no row exists; the update below then matches nothing, so this value is
        // never written.
        long stopTime = 0;

        List<DynamicMeasureTable> tempList = new Select().from(DynamicMeasureTable.class).where("meaNumber = ?", measureDataNumber).execute();
        if (tempList != null && tempList.size() > 0) {
            // Stop time is startTime plus seconds converted to milliseconds, in long arithmetic
            // since seconds is long. For example, startTime 5000 and seconds 30 give 5000 + 30000
            // = 35000. The start time of the first matching row is used for all rows written
            // below.
            stopTime = tempList.get(0).getStartTime() + 1000 * seconds;

        }

        new Update(DynamicMeasureTable.class).set("syncState = ?,stopTime = ?,isMeasureStop = ?,isUpload = ? ", syncState , stopTime ,measureTs , isUploadState).where("meaNumber=?", measureDataNumber).execute();
    }

    /**
     * Sets synfile to 2, the value getSyncDataState then returns for this batch.
     */
    public static void updateSynFile(String startTs) {
        new Update(DynamicMeasureTable.class).set("synfile = ?", 2).where("meaNumber=?", startTs).execute();
    }


    /**
     * Stores the parsed readings and the isAlwaysParse flag, converted to 1 or 0, in one statement
     * for every row with this batch number.
     */
    public static void updateParseDataState(String measureDataNumber, boolean isAlways, int sys, int dia, int hr) {

        int isAlwaysState = 0;
        if (isAlways) {
            isAlwaysState = 1;
        }
        new Update(DynamicMeasureTable.class).set("isAlwaysParse=?,sys=?,dia=?,hr=? ", isAlwaysState, sys, dia, hr).where("meaNumber=?", measureDataNumber).execute();
    }

    /**
     * The string is stored as given, without parsing.
     */
    public static void updateGetTime(String measureDataNumber, String getTime) {
        new Update(DynamicMeasureTable.class).set("getTime = ?", getTime).where("meaNumber=?", measureDataNumber).execute();

    }

    /**
     * Leaves out account, getTime, dataSource, synupload and synfile, so log output does not show
     * the flags set by updateUploadFile and updateSynFile.
     */
    @Override
    public String toString() {
        return "DynamicMeasureTable{" +
                "meaUserPid='" + meaUserPid + '\'' +
                ", meaNumber='" + meaNumber + '\'' +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", caliSys=" + caliSys +
                ", caliDia=" + caliDia +
                ", caliTag='" + caliTag + '\'' +
                ", isUpload=" + isUpload +
                ", isMeasureStop=" + isMeasureStop +
                ", syncState=" + syncState +
                ", isAlwaysParse=" + isAlwaysParse +
                ", meaFilePath='" + meaFilePath + '\'' +
                ", uplaodType=" + uplaodType +
                ", cid=" + cid +
                ", dynId=" + dynId +
                ", dperiod='" + dperiod + '\'' +
                ", dinterval=" + dinterval +
                ", nperiod='" + nperiod + '\'' +
                ", ninterval=" + ninterval +
                '}';
    }
}
