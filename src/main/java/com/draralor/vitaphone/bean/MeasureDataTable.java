/*
 * Stores one blood pressure measurement per row in the ActiveAndroid table MeasureDataTable, and
 * offers static helpers that query and update those rows. Most updates and lookups find rows by
 * the batch number meaNumber, not by id, so every row sharing that number is changed together.
 * Flags such as upload, sync, parse and "valid of today" live only in the table: the helpers write
 * them and read them back by meaNumber or account. The Select and Update calls run straight
 * against SQLite, so the caller's thread does the database work.
 */
package com.draralor.vitaphone.bean;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Table(name = "MeasureDataTable")
public class MeasureDataTable extends Model implements Serializable {
    /**
     * Log tag used by getSyncDataState and setMeasueInvalidData.
     */
    private static final String TAG = MeasureDataTable.class.getSimpleName();

    /**
     * Values stored in meaType. The literal 0 that setMeasueInvalidData and
     * findAllValidDataByAccount pass for meaType is MEASURE_TYPE_SINGLE.
     */
    public static final int MEASURE_TYPE_SINGLE = 0;
    public static final int MEASURE_TYPE_CONTINUOUS = 1;
    public static final int MEASURE_TYPE_DYNAMIC = 2;

    /**
     * Values stored in posture, which setMeasueInvalidData matches exactly when it clears
     * same-posture rows.
     */
    public static final int MEASURE_SITTING_POSTURE = 0;    // 坐
    public static final int MEASURE_STANDING_POSTURE = 1;    // 站
    public static final int MEASURE_PRONE_POSTURE = 2;    // 卧


    @Column(name = "meaType")
    private int meaType;
    @Column(name = "meaUserId")
    private String meaUserId;
    @Column(name = "meaUserAccount")
    private String meaUserAccount;

    /**
     * Batch number that nearly every update and lookup below keys on. Lookups that take
     * itemList.get(0) without an ORDER BY get whichever matching row SQLite returns first.
     */
    @Column(name = "meaNumber")
    private String meaNumber;
    @Column(name = "sys")
    private int sys;
    @Column(name = "dia")
    private int dia;
    @Column(name = "hr")
    private int hr;
    /**
     * Milliseconds: setMeasueInvalidData compares it with Calendar millis, and
     * setSyncDataStateAndStopTime adds 1000 per unit of its num argument.
     */
    @Column(name = "startTime")
    private long startTime;
    /**
     * Written by setStopTime, or derived from startTime in setSyncDataStateAndStopTime.
     */
    @Column(name = "stopTime")
    private long stopTime;


    @Column(name = "caliSys")
    private int caliSys;
    @Column(name = "caliDia")
    private int caliDia;
    @Column(name = "caliPpt0")
    private int caliPpt0;
    @Column(name = "caliTag")
    private String caliTag;
    @Column(name = "bptagNumber")
    private int bptagNumber;
    @Column(name = "posture")
    private int posture;

    /**
     * Returned by getMeasureFileName; it is a separate column from meaFilePath.
     */
    @Column(name = "FilePath")
    private String filePath;

    /**
     * Queries use the column name IsUploadSuccess, not the field name, and updateIsUploadState
     * writes an int into it.
     */
    @Column(name = "IsUploadSuccess")
    private boolean isUpload;

    /**
     * Written as 0 or 1 by setSyncDataState and setSyncDataStateAndStopTime.
     */
    @Column(name = "isAlwaysSync")
    private boolean isAlwaysSync;

    /**
     * Written as 0 or 1 by setParseDataState and updateParseDataState, and read back by
     * isAlwaysParse(String).
     */
    @Column(name = "isAlwaysParse")
    private boolean isAlwaysParse;

    @Column(name = "meaFilePath")
    private String meaFilePath;

    /**
     * Set by setSyncDataStateAndStopTime from its isIng argument.
     */
    @Column(name = "isMeasureIng")
    private boolean isMeasureIng;

    /**
     * Read by getSyncDataState, written by updateSyncState.
     */
    @Column(name = "syncState")
    private int syncState;

    /**
     * Comparison readings that updateMeasureDataByID writes together with contrastDia.
     */
    @Column(name = "contrastSys")
    private int contrastSys;

    @Column(name = "contrastDia")
    private int contrastDia;

    /**
     * Stored as an int and written per batch number by updateIsManaged.
     */
    @Column(name = "isManaged")
    private int isManaged;

    @Column(name = "ide")
    private String ide;

    /**
     * 1 marks a row as valid; setMeasueInvalidData resets matching rows of the same day and
     * posture to 0, and findAllValidDataByAccount reads only rows still at 1.
     */
    @Column(name = "isValidOfTodayOfLastPosture")
    private int isValidOfTodayOfLastPosture;

    public int getMeaType() {
        return meaType;
    }

    public void setMeaType(int meaType) {
        this.meaType = meaType;
    }

    public String getMeaUserAccount() {
        return meaUserAccount;
    }

    public void setMeaUserAccount(String meaUserAccount) {
        this.meaUserAccount = meaUserAccount;
    }

    public String getMeaUserId() {
        return meaUserId;
    }

    public void setMeaUserId(String meaUserId) {
        this.meaUserId = meaUserId;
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

    public int getCaliPpt0() {
        return caliPpt0;
    }

    public void setCaliPpt0(int caliPpt0) {
        this.caliPpt0 = caliPpt0;
    }

    public String getCaliTag() {
        return caliTag;
    }

    public void setCaliTag(String caliTag) {
        this.caliTag = caliTag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isAlwaysSync() {
        return isAlwaysSync;
    }

    public void setIsAlwaysSync(boolean isAlwaysSync) {
        this.isAlwaysSync = isAlwaysSync;
    }

    public String getMeaFilePath() {
        return meaFilePath;
    }

    public void setMeaFilePath(String meaFilePath) {
        this.meaFilePath = meaFilePath;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public boolean isMeasureIng() {
        return isMeasureIng;
    }

    public void setIsMeasureIng(boolean isMeasureIng) {
        this.isMeasureIng = isMeasureIng;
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

    public void setIsAlwaysParse(boolean isAlwaysParse) {
        this.isAlwaysParse = isAlwaysParse;
    }

    public int getContrastSys() {
        return contrastSys;
    }

    public void setContrastSys(int contrastSys) {
        this.contrastSys = contrastSys;
    }

    public int getContrastDia() {
        return contrastDia;
    }

    public void setContrastDia(int contrastDia) {
        this.contrastDia = contrastDia;
    }


    public int getIsManaged() {
        return isManaged;
    }

    public void setIsManaged(int isManaged) {
        this.isManaged = isManaged;
    }

    public String getIde() {
        return ide;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public int getIsValidOfTodayOfLastPosture() {
        return isValidOfTodayOfLastPosture;
    }

    public void setIsValidOfTodayOfLastPosture(int isValidOfTodayOfLastPosture) {
        this.isValidOfTodayOfLastPosture = isValidOfTodayOfLastPosture;
    }

    @Override
    public String toString() {
        // setMeasueInvalidData logs this for each matched row; meaUserAccount, filePath and
        // syncState are not included.
        return "MeasureDataTable{" +
                "meaType=" + meaType +
                ", meaUserId='" + meaUserId + '\'' +
                ", meaNumber='" + meaNumber + '\'' +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", caliSys=" + caliSys +
                ", caliDia=" + caliDia +
                ", caliPpt0=" + caliPpt0 +
                ", caliTag='" + caliTag + '\'' +
                ", bptagNumber=" + bptagNumber +
                ", posture=" + posture +
                ", isUpload=" + isUpload +
                ", isAlwaysSync=" + isAlwaysSync +
                ", isAlwaysParse=" + isAlwaysParse +
                ", meaFilePath='" + meaFilePath + '\'' +
                ", isMeasureIng=" + isMeasureIng +
                ", contrastSys=" + contrastSys +
                ", contrastDia=" + contrastDia +
                ", isManaged=" + isManaged +
                ", ide='" + ide + '\'' +
                ", isValidOfTodayOfLastPosture=" + isValidOfTodayOfLastPosture +
                '}';
    }

    /**
     * 获取指定时间范围内数据条目
     *
     * @param beginTime  开始时间
     * @param endTime  结束时间
     * @return  数据条目
     */
    public static List<MeasureDataTable> findAllItemByDate(long beginTime, long endTime) {
        // Rows whose startTime lies in [beginTime, endTime], both ends inclusive, and that are
        // single measurements, newest start first. endTime binds to the first placeholder, so the
        // two arguments must keep this order.
        List<MeasureDataTable> arrList = new Select().from(MeasureDataTable.class)
                .where("startTime<= ? and startTime>= ? and meaType=?", endTime, beginTime, MEASURE_TYPE_SINGLE)
                .orderBy("startTime desc").execute();
        // A query with no matches yields a new empty ArrayList instead of the list from execute().
        if (arrList.isEmpty()) return new ArrayList<>();
        return arrList;
    }

    /**
     * 获取指定用户/设备的所有测量条目数据(包含已上传及未上传)
     *
     * @param userId 用户标记
     * @return 数据条目
     */
    public static List<MeasureDataTable> getAllSingleMeasureByAccount(String userId) {
        // Keeps only single measurements whose sys, dia and hr are all above 0, so rows without a
        // parsed reading are skipped.
        return new Select().from(MeasureDataTable.class)
                .where("meaUserId = ? and meaType = ? and sys > ? and dia > ? and hr > ?", userId, MEASURE_TYPE_SINGLE, 0, 0, 0)
                .orderBy("startTime desc").execute();
    }

    /**
     * 获取所有User 未上传数据的总条数
     *
     * @param userId 用户标记
     * @return 未上传数据的总条目
     */
    public static int getCountNotUploadedFromeDB(String userId) {
        // Counts the user's rows whose IsUploadSuccess flag is still false, across all measure
        // types.
        return new Select().from(MeasureDataTable.class).where("meaUserId = ? and IsUploadSuccess = ?", userId, false).count();
    }

    /**
     * 获取分页的上传数据
     *
     * @param num 每页多少条
     * @return itemList
     */
    public static List<MeasureDataTable> findItemDataByCount(String userId, int num) {
        // The num most recently inserted rows of the user, by highest id, whatever their type or
        // upload state.
        return new Select().from(MeasureDataTable.class).where("meaUserId = ?", userId).orderBy("id desc").limit(num).execute();
    }

    public static List<MeasureDataTable> findItemDataOffsetByCount(String userId, int offset, int num, int dateType) {
        // Paging by insertion order: with offset 20 and num 10, this returns the 21st to 30th
        // newest rows of the given meaType.
        return new Select().from(MeasureDataTable.class).where("meaUserId = ? and  meaType=?", userId,dateType)
                .orderBy("id desc").offset(offset).limit(num).execute();
    }

    /**
     * Same paging as findItemDataOffsetByCount, without the meaType filter.
     */
    public static List<MeasureDataTable> findItemDataOffsetByCountNoType(String userId, int offset, int num) {
        return new Select().from(MeasureDataTable.class).where("meaUserId = ?", userId)
                .orderBy("id desc").offset(offset).limit(num).execute();
    }

    public static List<MeasureDataTable> findALLContinuousData(String userId) {
        // Filters on MEASURE_TYPE_DYNAMIC, newest id first.
        return new Select().from(MeasureDataTable.class).where("meaUserId = ? and meaType=?", userId,MEASURE_TYPE_DYNAMIC)
                .orderBy("id desc").execute();
    }


    /**
     * 根据ID 获取某条数据
     *
     * @param id 数据的id
     * @return 条目数据
     */
    public static MeasureDataTable findItemByID(long id) {
        // Returns null when no row has this id.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("id = ?", id).execute();
        MeasureDataTable item = null;
        if (!itemList.isEmpty()) {
            item = itemList.get(0);
        }
        return item;
    }

    /**
     * 根据批次号获取最新的一条数据
     *
     * @param measureNumber 批次号
     * @return 条目数据（null-无记录）
     */
    public static MeasureDataTable findItemByMeasureNumber(String measureNumber) {
        // When several rows share a batch number, ordering by id descending with limit 1 picks the
        // last one inserted.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaNumber = ?", measureNumber).orderBy("id Desc").limit(1).execute();
        if (!itemList.isEmpty()) {
            return itemList.get(0);
        }
        return null;
    }

    /**
     * 获取最后一条测量数据
     *
     * @param account 当前用户的用户标记
     * @return 最后条目数据
     */
    public static MeasureDataTable findLastItemMeasureData(String account) {
        // Runs the same query as getLastMeasureByAccount: the user's row with the highest id, or
        // null.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaUserId = ?", account).orderBy("id desc").limit(1).execute();
        MeasureDataTable item = null;
        if (itemList.isEmpty()) {
            return null;
        }
        item = itemList.get(0);
        return item;
    }

    /**
     * 更新ID的对比数据
     *
     * @param itemID 数据的id
     * @param sysConast 对比收缩压
     * @param diaConast 对比舒张压
     */
    public static void updateMeasureDataByID(long itemID, int sysConast, int diaConast) {
        // SQLite matches column names without regard to case, so Contrastsys and Contrastdia reach
        // the contrastSys and contrastDia columns. The update goes by row id, unlike most updates
        // here.
        new Update(MeasureDataTable.class).set("Contrastsys = ? , Contrastdia = ?", sysConast, diaConast).where("id = ?", itemID).execute();
    }


    public static void updateIsManaged(String initiator, int isManaged) {
        // Updates every row carrying this batch number.
        new Update(MeasureDataTable.class).set("isManaged = ?", isManaged).where("meaNumber = ?", initiator).execute();
    }


    /**
     * 获取User 未上传的单次测量数据, 按ID 降序返回
     *
     * @return 所有未上传的单次测量数据列表
     */
    public static List<MeasureDataTable> findAllNotUploadedSingleDataFromDB() {
        // Not-uploaded single measurements of all users, newest id first.
        return new Select().from(MeasureDataTable.class).where("IsUploadSuccess = ? and meaType= ?", false, MEASURE_TYPE_SINGLE).orderBy("id desc").execute();
    }


    /**
     * 获取User 未上传数据, 按ID降序返回
     *
     * @return 所有未上传的数据列表
     */
    public static List<MeasureDataTable> findAllNotUploadedDataFromDB() {
        // No account filter: the result covers every user's pending rows.
        return new Select().from(MeasureDataTable.class).where("IsUploadSuccess = ?", false)
                .orderBy("id desc").execute();
    }

    /**
     * 获取User 未上传数据, 按ID降序返回
     *
     * @return 所有未上传的数据列表
     */
    public static List<MeasureDataTable> findAllNotUploadedDataFromDB(String account) {
        // Same as the overload above, restricted to one meaUserId.
        return new Select().from(MeasureDataTable.class).where("meaUserId = ? and IsUploadSuccess = ?", account, false)
                .orderBy("id desc").execute();
    }

    /***
     * 获取User 未上传数据的总数量
     *
     * @return 返回所有未上传的总数量
     */
    public static int findAllNotUploadedDataCountFromDB() {
        // Counts pending rows for all users; getCountNotUploadedFromeDB is the per-user count.
        return new Select().from(MeasureDataTable.class).where("IsUploadSuccess = ?", false).count();
    }

    /**
     * 更新 数据上传状态(上传错误，和上传成功)
     *
     * @param isExist 上传状态
     * @param initiator  批次号
     */
    public static void updateIsUploadState(String initiator, int isExist) {
        // isExist is written as-is into the upload flag for every row of the batch.
        new Update(MeasureDataTable.class).set("IsUploadSuccess = ?", isExist).where("meaNumber = ?", initiator).execute();
    }

    public static void updateSyncState(String initiator, int syncState) {
        // MeaNumber reaches the meaNumber column because SQLite column names are case-insensitive.
        new Update(MeasureDataTable.class).set("syncState = ?", syncState).where("MeaNumber=?", initiator).execute();
    }

    /**
     * Turns isAlwaysParse into 0 or 1, then writes it together with the parsed sys, dia and hr in
     * one update on the batch.
     */
    public static void updateParseDataState(String initiator, boolean isAlwaysParse, int sys, int dia, int hr) {
        int isBol = 0;
        if (isAlwaysParse)
            isBol = 1;
        else
            isBol = 0;
        new Update(MeasureDataTable.class).set("isAlwaysParse=?,sys=?,dia=?,hr=? ", isBol, sys, dia, hr).where("meaNumber=?", initiator).execute();
    }

    /**
     * Writes only the parse flag as 0 or 1; the readings are left unchanged.
     */
    public static void setParseDataState(String initiator, boolean isAlways) {
        int isBol = 0;
        if (isAlways)
            isBol = 1;
        else
            isBol = 0;
        new Update(MeasureDataTable.class).set("isAlwaysParse = ?", isBol).where("meaNumber=?", initiator).execute();
    }

    /**
     * Writes the sync flag as 0 or 1 on every row of the batch.
     */
    public static void setSyncDataState(String initiator, boolean isAlwaysSync) {
        int isSync = 0;
        if (isAlwaysSync)
            isSync = 1;
        else
            isSync = 0;
        new Update(MeasureDataTable.class).set("isAlwaysSync = ?", isSync).where("meaNumber=?", initiator).execute();
    }

    /**
     * Sets the sync flag, the measuring flag and a stop time derived from the stored start time,
     * in one update.
     */
    public static void setSyncDataStateAndStopTime(String initiator, boolean isAlwaysSync, long num, boolean isIng) {
        int isSync = 0;
        if (isAlwaysSync)
            isSync = 1;
        else
            isSync = 0;
        int isIng2 = 0;
        if (isIng)
            isIng2 = 1;
        else
            isIng2 = 0;

        // Reads the stored startTime first, because stopTime is computed from it rather than
        // passed in.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaNumber = ?", initiator).execute();
        long startTime = 0;
        if (itemList != null && itemList.size() > 0) {
            MeasureDataTable item = itemList.get(0);
            // num counts seconds past the start: a startTime of 1,000,000 ms with num 30 gives a
            // stopTime of 1,030,000 ms.
            startTime = item.getStartTime() + 1000 * num;
        }
        // When no row matched, stopTime stays 0, but this update uses the same meaNumber filter
        // and so changes nothing.
        new Update(MeasureDataTable.class).set("isAlwaysSync = ?,stopTime = ?,isMeasureIng = ?", isSync, startTime, isIng2).where("meaNumber=?", initiator).execute();
    }

    public static void refureBeforeData() {
    }

    /**
     * Writes the given stopTime directly on every row of the batch.
     */
    public static void setStopTime(String initiator, long stopTime) {
        new Update(MeasureDataTable.class).set("stopTime=?", stopTime).where("meaNumber=?", initiator).execute();
    }

    public static MeasureDataTable isHasUnUploadData() {
        // Newest pending row of any user, or null when all rows are uploaded.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("IsUploadSuccess = ?", false).orderBy("id desc").limit(1).execute();
        MeasureDataTable item = null;
        if (itemList.isEmpty()) {
            return null;
        }
        item = itemList.get(0);
        return item;
    }

    public static MeasureDataTable isHasUnUploadData(String account) {
        // Same check, limited to one meaUserId.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaUserId = ? and IsUploadSuccess = ?", account, false).orderBy("id desc").limit(1).execute();
        MeasureDataTable item = null;
        if (itemList.isEmpty()) {
            return null;
        }
        item = itemList.get(0);
        return item;
    }

    /**
     * 根据批次号获取同步状态
     *
     * @param initiator  批次号
     */
    public static int getSyncDataState(String initiator) {
        // A missing batch also yields 0, so callers cannot tell it apart from a stored syncState
        // of 0.
        int isSyncEd = 0;
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("MeaNumber = ?", initiator).execute();
        if (itemList != null && itemList.size() >= 1) {
            MeasureDataTable item = itemList.get(0);
            isSyncEd = item.getSyncState();
        } else {
            Logger.info(TAG, "批次号不存在");
        }
        return isSyncEd;
    }

    /**
     * 根据批次号获取是否继续同步
     *
     * @param initiator 批次号
     * @return 0-有记录，2-无记录
     */
    public static int isAlwaysSync(String initiator) {
        // Reports only whether the batch exists: 0 when at least one row matches, 2 otherwise. The
        // stored isAlwaysSync flag is not read.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaNumber = ?", initiator).execute();
        if (itemList != null && itemList.size() >= 1) {
            return 0;
        } else {
            return 2;
        }
    }


    /**
     * 根据批次号获取文件路径
     *
     * @param initiator 批次号
     * @return 文件路径（null-无记录）
     */
    public static String getMeasureFileName(String initiator) {
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("MeaNumber = ?", initiator).execute();
        if (itemList != null && itemList.size() >= 1) {
            MeasureDataTable item = itemList.get(0);
            // Returns the filePath column, not meaFilePath.
            return item.getFilePath();
        }
        return null;
    }

    /**
     * 根据批次号获取是否继续解析
     *
     * @param initiator  批次号
     */
    public static boolean isAlwaysParse(String initiator) {
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaNumber = ?", initiator).execute();
        if (itemList != null && itemList.size() >= 1) {
            MeasureDataTable item = itemList.get(0);
            return item.isAlwaysParse();
        }
        // When no row has this batch number, parsing is reported as continuing (true).
        return true;
    }


    /**
     * 隐藏同姿态同设备有效数据
     * @param account 用户标记
     * @param posture 姿态
     * @param currentTime 当天时间
     */
    public static void setMeasueInvalidData(String account, int posture, long currentTime) {
        // An empty or null account skips the whole update.
        if (!TextUtils.isEmpty(account)) {
            // The day window is built in the device's default time zone from currentTime.
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(currentTime);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            long todayStartTime = mCalendar.getTimeInMillis();//当天0点时间戳

            // The end bound reuses the same Calendar with the date already fixed, so both bounds
            // fall on currentTime's day.
            mCalendar.set(Calendar.HOUR_OF_DAY, 23);
            mCalendar.set(Calendar.MINUTE, 59);
            mCalendar.set(Calendar.SECOND, 59);
            long todayEndTime = mCalendar.getTimeInMillis();//当天23点59分59秒时间戳
            // Single measurements of this user and posture started that day and still marked valid
            // (flag 1).
            List<MeasureDataTable> mItemList = new Select().from(MeasureDataTable.class).where("meaUserId = ? and posture = ? and startTime>= ? and startTime<= ? and meaType = ? and isValidOfTodayOfLastPosture = ?", account, posture, todayStartTime, todayEndTime, 0, 1).execute();
            if (mItemList != null || mItemList.size() > 0) {
                for (MeasureDataTable bean : mItemList) {
                    Logger.info(TAG, "bean:" + bean.toString());
                }
                for (int i = 0; i < mItemList.size(); i++) {
                    MeasureDataTable bean = mItemList.get(i);
                    // Clears the flag by batch number, so every row sharing a matched row's
                    // meaNumber is cleared, not only the matched row.
                    MeasureDataTable.updateValidData(0, bean.getMeaNumber());
                }
            }
        }
    }

    /**
     * 根据批次号更新是否为有效数据
     * @param isValid 是否有效数据
     * @param initiator 批次号
     */
    public static void updateValidData(int isValid,String initiator){
        // Writes isValid to the valid-of-today flag of every row with this batch number;
        // setMeasueInvalidData passes 0.
        new Update(MeasureDataTable.class).set("isValidOfTodayOfLastPosture =?",isValid).where("meaNumber=?",initiator).execute();
    }

    /**
     * 获取指定账号下最后一次的测量
     *
     * @param account 用户账号
     * @return 条目数据
     */
    public static MeasureDataTable getLastMeasureByAccount(String account) {
        // Newest inserted row of the account by id, or null.
        List<MeasureDataTable> itemList = new Select().from(MeasureDataTable.class).where("meaUserId = ?", account).orderBy("id desc").limit(1).execute();
        if (null != itemList && itemList.size() > 0) {
            return itemList.get(0);
        }
        return null;
    }

    /**
     * 获取指定账号下所有有效数据
     *
     * @param account 用户账号
     * @return 条目数据
     */
    public static List<MeasureDataTable> findAllValidDataByAccount(String account) {
        // Single measurements (meaType 0) still marked valid, newest start first. An empty result
        // comes back as the list from execute().
        List<MeasureDataTable> arrList = new Select().from(MeasureDataTable.class)
                .where("meaUserId = ? and meaType = ? and isValidOfTodayOfLastPosture = ?", account, 0, 1)
                .orderBy("startTime desc").execute();
        return arrList;
    }
}
