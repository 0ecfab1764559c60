/*
 * Stores three kinds of blood-pressure records in the ActiveAndroid table CalibrationTables: plain
 * measurements, calibrations and contrast readings, told apart by Bptype 0, 1 or 2. The static
 * save methods build and save rows: saveOrUpdateDB copies a CalibrateMeasureDataBean,
 * saveCalibrateDB and saveAbnormalCalibrateDB write calibration rows keyed by MeaNumber, and
 * saveConttrastNibp averages two readings. The finder and count methods select rows by Pid,
 * Bptype, IsUploadSuccess and syncState, mostly newest first by id. The update methods change
 * IsUploadSuccess or syncState by row id or MeaNumber. A row counts as valid only when Ptt0, Sys
 * and Dia are all above zero, which rows from saveCalibrateDB and saveAbnormalCalibrateDB never
 * are.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.util.NetworkUtils;

import java.util.List;

@Table(name = "CalibrationTables")
public class CalibrationTable extends Model {
    @Column(name = "Sys")
    private int sys;
    @Column(name = "Dia")
    private int dia;

    /**
     * Sys1/Dia1 and Sys2/Dia2 hold the two readings passed to saveConttrastNibp, whose average
     * goes into Sys and Dia; the other save methods leave them at 0.
     */
    @Column(name = "Sys1")
    private int sys1;
    @Column(name = "Dia1")
    private int dia1;

    @Column(name = "Sys2")
    private int sys2;
    @Column(name = "Dia2")
    private int dia2;

    /**
     * Ptt0, Sys and Dia all above zero mark a row as valid for findLastItemValidFromDB,
     * find9ItemValidFromDB and saveOrUpdateDB.
     */
    @Column(name = "Ptt0")
    private int ptt0 = 0;
    @Column(name = "Time")
    private long time;
    @Column(name = "Bptag")
    private String bptag;
    @Column(name = "Bptype")
    private int bptype;
    @Column(name = "Device")
    private int device;
    @Column(name = "Pid")
    private long pid;
    @Column(name = "FilePath")
    private String filePath;

    /**
     * MeaNumber is the key for the MeaNumber-based lookups and updates; saveCalibrateDB and
     * saveAbnormalCalibrateDB fill it from their uuid parameter rather than from Uuid.
     */
    @Column(name = "MeaNumber")
    private String meaNumber;

    //是否上传成功  true:成功  false:失败
    @Column(name = "IsUploadSuccess")
    private boolean isUploadSuccess;
    //uuid
    @Column(name = "Uuid")
    private String uuid;

    //用户账号
    @Column(name = "Account")
    private String account;

    /**
     * Umidity, Hand and Temp are strings; every save method except the second saveConttrastNibp
     * overload stores "0" in them.
     */
    @Column(name = "Umidity")
    private String umidity;

    @Column(name = "Hand")
    private String hand;

//  用户同步保存校准数据
    @Column(name = "syncState")
    private int syncState;

    //    "bptype": 操作类型 0：测量 1：校准 2：对比
    public static final int BPTYPE_MEASURE = 0;
    /**
     * These constants are also used as syncState values: the queries below compare syncState
     * against 1 (BPTYPE_CALIBRATE) and 2 (BPTYPE_CONTRAST), and saveOrUpdateDB writes 0
     * (BPTYPE_MEASURE) into it.
     */
    public static final int BPTYPE_CALIBRATE = 1;
    public static final int BPTYPE_CONTRAST = 2;

    @Column(name = "Temp")
    private String temp;

    /**
     * sequence is written only by saveCalibrateDB; no finder here filters on it.
     */
    @Column(name = "sequence")
    private int sequence;

    public String getHand() {
        return hand;
    }

    public void setHand(String hand) {
        this.hand = hand;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getUmidity() {
        return umidity;
    }

    public void setUmidity(String umidity) {
        this.umidity = umidity;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(boolean isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMeaNumber() {
        return meaNumber;
    }

    public void setMeaNumber(String meaNumber) {
        this.meaNumber = meaNumber;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    /**
     * 获取文件路径
     *
     * @return
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件路径
     *
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBptag() {
        return bptag;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public int getBptype() {
        return bptype;
    }

    public void setBptype(int bptype) {
        this.bptype = bptype;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getDia1() {
        return dia1;
    }

    public void setDia1(int dia1) {
        this.dia1 = dia1;
    }

    public int getDia2() {
        return dia2;
    }

    public void setDia2(int dia2) {
        this.dia2 = dia2;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getPtt0() {
        return ptt0;
    }

    public void setPtt0(int ptt0) {
        this.ptt0 = ptt0;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getSys1() {
        return sys1;
    }

    public void setSys1(int sys1) {
        this.sys1 = sys1;
    }

    public int getSys2() {
        return sys2;
    }

    public void setSys2(int sys2) {
        this.sys2 = sys2;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Counts this pid's calibration rows whose IsUploadSuccess is false; the contrast variant
     * below differs only in Bptype.
     */
    public static int getCountNotUploadedCalibrationFromeDB(long pid) {
        int count =  new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and Bptype = ?", pid, false, BPTYPE_CALIBRATE).count();

        return count;
    }

    public static int getCountNotUploadedDataConttrastFromeDB(long pid) {
        int count =  new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and Bptype = ?", pid, false, BPTYPE_CONTRAST).count();

        return count;
    }

    /**
     * Newest means highest id, i.e. last inserted, not greatest Time; returns null when this pid
     * has no row with positive Ptt0, Sys and Dia.
     */
    public static CalibrationTable findLastItemValidFromDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and Ptt0 > ? and Sys > ? and Dia > ?", pid, 0, 0, 0).orderBy("id desc").limit(1).execute();
        return list.isEmpty() ? null : list.get(0);
    }

    public static CalibrationTable findLastItemValidFromDB_Second (long pid) {
        // Fetches up to the two newest valid rows and prefers the older of the pair. E.g. with
        // valid ids 7 and 9 it returns id 7, with only id 9 it returns id 9, and with none it
        // returns null.
        CalibrationTable data = null;
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and Ptt0 > ? and Sys > ? and Dia > ?", pid, 0, 0, 0).orderBy("id desc").limit(2).execute();
        if(!list.isEmpty()){
            if(list.size() > 1){
                data = list.get(1);
            }else if(list.size() > 0){
                data = list.get(0);
            }
        }

        return data;
    }

    /**
     * Returns at most nine valid rows, highest id first, or fewer when fewer exist.
     */
    public static List<CalibrationTable> find9ItemValidFromDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and Ptt0 > ? and Sys > ? and Dia > ?", pid, 0, 0, 0).orderBy("id desc").limit(9).execute();
        return list;
    }

    /**
     * Counts every not-uploaded row of this pid, whatever its Bptype or syncState.
     */
    public static int getNotUploadedDataCountFromeDB(long pid) {
        int count =  new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ?", pid, false).count();

        return count;
    }

    /**
     * Newest calibration row by id regardless of validity or upload state, so it can be an
     * abnormal row with zero readings.
     */
    public static CalibrationTable findLastItemCalibrationFromeDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ?", pid).and("Bptype = ?", BPTYPE_CALIBRATE).orderBy("id desc").limit(1).execute();

        return list.isEmpty()? null: list.get(0);
    }

    /**
     * Like the method above but limited to rows with IsUploadSuccess false.
     */
    public static CalibrationTable findUnUploadedCalibrationFromeDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class).where("Pid = ?", pid).and("Bptype = ?", BPTYPE_CALIBRATE).and("IsUploadSuccess = ?", false).orderBy("id desc").limit(1).execute();

        return list.isEmpty()? null: list.get(0);
    }

    public static CalibrationTable findLastItemConttrastFromeDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ?", pid).and("Bptype = ?", BPTYPE_CONTRAST).orderBy("id desc").limit(1).execute();

        return list.isEmpty()? null: list.get(0);
    }

    /**
     * When several rows share a Uuid, the one with the highest id is returned; null when none
     * matches.
     */
    public static CalibrationTable findItemByUuid(String uuid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Uuid = ?", uuid).orderBy("id Desc").limit(1).execute();
        return list.isEmpty()? null: list.get(0);
    }

    public static CalibrationTable findItemByUuid(String uuid, int bptype) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Uuid = ? and Bptype = ?", uuid, bptype).orderBy("id Desc").limit(1).execute();
        return list.isEmpty()? null: list.get(0);
    }

    /**
     * No Pid filter: not-uploaded calibration rows of every user, newest first.
     */
    public static List<CalibrationTable> findAllNotUploadCalibrationFromDB() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("IsUploadSuccess = ? and Bptype = ?", false, BPTYPE_CALIBRATE).orderBy("id desc").execute();
        return list;
    }

    /**
     * Requires IsUploadSuccess true, Bptype 1 and syncState 2.
     */
    public static List<CalibrationTable> findAllUploadCalibrationFromDB() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("IsUploadSuccess = ? and Bptype = ? and syncState = ?", true, BPTYPE_CALIBRATE,BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list;
    }

    public static List<CalibrationTable> findAllNotSysCalibrationFromDB() {
        // Calibration rows of every pid with syncState 1; the next method selects those with
        // syncState 2.
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("syncState = ? and Bptype = ?", BPTYPE_CALIBRATE, BPTYPE_CALIBRATE).orderBy("id desc").execute();
        return list;
    }

    public static List<CalibrationTable> findAllSysCalibrationFromDB() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("syncState = ? and Bptype = ?", BPTYPE_CONTRAST, BPTYPE_CALIBRATE).orderBy("id desc").execute();
        return list;
    }

    /**
     * Unlike the overload without a pid, this also requires syncState 2, so not-uploaded
     * calibration rows in other sync states are left out.
     */
    public static List<CalibrationTable> findAllNotUploadCalibrationFromDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and Bptype = ? and syncState = ?", pid, false, BPTYPE_CALIBRATE,BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list;
    }

    /**
     * Not-uploaded contrast rows across all pids, newest first.
     */
    public static List<CalibrationTable> findAllNotUploadConttrastFromDB() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("IsUploadSuccess = ? and Bptype = ?", false, BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list;
    }

    /**
     * Uploaded contrast rows across all pids, newest first.
     */
    public static List<CalibrationTable> findAllUploadConttrastFromDB() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("IsUploadSuccess = ? and Bptype = ?", true, BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list;
    }

    /**
     * Not-uploaded contrast rows of one pid, with no syncState filter.
     */
    public static List<CalibrationTable> findAllNotUploadConttrastFromDB(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and Bptype = ?", pid, false, BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list;
    }

    /**
     * Counts not-uploaded rows of every type and pid.
     */
    public static int findAllNotUploadCountFromDB() {
        return new Select().from(CalibrationTable.class).where("IsUploadSuccess = ?", false).count();
    }

    /**
     * Returns the row itself rather than a flag: the newest not-uploaded row of any pid or type,
     * or null when there is none.
     */
    public static CalibrationTable isHasUnUploadData() {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class).where("IsUploadSuccess = ?", false).orderBy("id desc").limit(1).execute();

        return list.isEmpty()? null: list.get(0);
    }

    public static boolean isHasUnSyncData() {
        // True when at least one row of any pid has syncState 1.
        int count = new Select().from(CalibrationTable.class).where("syncState = ?", 1).count();

        if(count>0){
            return true;
        }

        return false;
    }

    public static int getSyncDataState(String meaNumber){
        // No ordering is applied, so when several rows share a MeaNumber the state of whichever
        // row the query returns first is used; no match gives 0.
        List<CalibrationTable> objList  = new Select().from(CalibrationTable.class)
                .where("MeaNumber = ?", meaNumber)
                .execute();

        if(objList!=null&&objList.size()>=1){
            return  objList.get(0).getSyncState();
        }else{
            return 0;
        }
    }

    /**
     * Newest not-uploaded row of this pid with syncState 2, of any Bptype, or null.
     */
    public static CalibrationTable isHasUnUploadData(long pid) {
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and syncState = ?", pid, false, BPTYPE_CONTRAST).orderBy("id desc").limit(1).execute();

        return list.isEmpty()? null: list.get(0);
    }

    public static CalibrationTable IsHasNotUploadContrast(long pid) {
        // Loads every matching row, though only the first one, the newest by id, is returned.
        List<CalibrationTable> list = new Select().from(CalibrationTable.class)
                .where("Pid = ? and IsUploadSuccess = ? and Bptype = ?", pid, false, BPTYPE_CONTRAST).orderBy("id desc").execute();
        return list.isEmpty()? null: list.get(0);
    }

    public static void updateIsUploadState(long recordId, boolean isUploadSuccess) {
        // The flag is written into IsUploadSuccess as 1 or 0 on the row whose id equals recordId;
        // an unknown id changes nothing.
        int state = 0;
        if (isUploadSuccess) {
            //是否上传成功 true:成功
            state = 1;
        } else {
            //是否上传成功  false:失败
            state = 0;
        }

        new Update(CalibrationTable.class).set("IsUploadSuccess = ?", state).where("id = ?", recordId).execute();
    }

    public static void updateSyncState(String meaNumber, int  syncState){
        // Updates every row carrying this MeaNumber, not only one.
        new Update(CalibrationTable.class).set("syncState = ?", syncState).where("MeaNumber = ?", meaNumber).execute();
    }

    public static void updateIsUploadState(String meaNumber, boolean isUploadSuccess) {
        int state = 0;
        if (isUploadSuccess) {
            //是否上传成功 true:成功
            state = 1;
        } else {
            //是否上传成功  false:失败
            state = 0;
        }

        // Same as the id-based overload, but it updates every row with this MeaNumber.
        new Update(CalibrationTable.class).set("IsUploadSuccess = ?", state).where("MeaNumber = ?", meaNumber).execute();
    }

    public static int isSysn(String meaNum){
        // Same lookup as getSyncDataState, but it returns -1 when no row matches, so callers can
        // tell a missing row from a stored state of 0.
        List<CalibrationTable> objList  = new Select().from(CalibrationTable.class)
                .where("MeaNumber = ?", meaNum)
                .execute();

        if(objList!=null&&objList.size()>=1){
            return  objList.get(0).getSyncState();
        }else{
            return -1;
        }
    }

    public static String getMeasureFileName(String meaNum){
        // Returns the FilePath of the first row found with this MeaNumber, or null when none
        // matches; a matching row without a path also gives null.
        List<CalibrationTable> objList  = new Select().from(CalibrationTable.class)
                .where("MeaNumber = ?", meaNum)
                .execute();

        if(objList!=null&&objList.size()>=1){
            return  objList.get(0).getFilePath();
        }else{
            return null;
        }
    }

    /**
     * 创建一条常规血压测量数据
     *
     * @param account
     * @param pid
     * @param bean
     * @return
     */
    public static CalibrationTable saveOrUpdateDB(String account, long pid, CalibrateMeasureDataBean bean) {
        // Finds this pid's newest valid row (positive Ptt0, Sys and Dia, highest id).
        List<CalibrationTable> objList  = new Select().from(CalibrationTable.class).where("Pid = ?", pid)
                                                                .and("Ptt0 > ?", 0).and("Sys > ?", 0).and("Dia > ?", 0)
                                                                .orderBy("id desc").limit(1).execute();
        CalibrationTable calibrationTable = null;
        // Without a bean this only returns that row, or null when there is none, and saves
        // nothing.
        if (bean == null) {
            calibrationTable = ((objList == null || objList.size() < 1) ? null : objList.get(0));
        } else {
            // With no valid row yet, the bean always becomes a new row.
            if (objList.isEmpty()) {
                calibrationTable = new CalibrationTable();
                calibrationTable.setBptag(bean.getBptag());
                calibrationTable.setBptype(bean.getBptype());
                calibrationTable.setDia(bean.getDia());
                // The stored pid comes from bean.getPid(), while the lookup used the pid argument.
                calibrationTable.setPid(bean.getPid());
                calibrationTable.setPtt0(bean.getPtt0());
                calibrationTable.setSys(bean.getSys());
                calibrationTable.setTime(bean.getTime());
                calibrationTable.setDevice(bean.getDevice());

                // New measurement rows are marked as already uploaded with syncState 0, so the
                // not-uploaded queries skip them.
                calibrationTable.setIsUploadSuccess(true);
                calibrationTable.setSyncState(BPTYPE_MEASURE);
                calibrationTable.setFilePath(null);
                calibrationTable.setUuid(NetworkUtils.generateUuid());
                calibrationTable.setAccount(account);

                calibrationTable.setUmidity("0");
                calibrationTable.setHand("0");
                calibrationTable.setTemp("0");
                calibrationTable.save();
            } else {
                CalibrationTable lastObj = objList.get(0);
                // Only a strictly later Time adds a row. E.g. if the last stored Time is 1000, a
                // bean with Time 1000 or 999 returns the stored row unchanged and saves nothing.
                if (bean.getTime() > lastObj.getTime()) {
                    calibrationTable = new CalibrationTable();
                    calibrationTable.setBptag(bean.getBptag());
                    calibrationTable.setBptype(bean.getBptype());
                    calibrationTable.setDia(bean.getDia());
                    calibrationTable.setPid(bean.getPid());
                    calibrationTable.setPtt0(bean.getPtt0());
                    calibrationTable.setSys(bean.getSys());
                    calibrationTable.setTime(bean.getTime());
                    calibrationTable.setDevice(bean.getDevice());

                    calibrationTable.setIsUploadSuccess(true);
                    calibrationTable.setFilePath(null);
                    calibrationTable.setUuid(NetworkUtils.generateUuid());
                    calibrationTable.setAccount(account);

                    calibrationTable.setUmidity("0");
                    calibrationTable.setHand("0");
                    calibrationTable.setTemp("0");
                    calibrationTable.setSyncState(BPTYPE_MEASURE);
                    calibrationTable.save();
                } else {
                    calibrationTable = lastObj;
                }
            }
        }
        return calibrationTable;
    }

    /**
     * 保存校准数据
     *
     * @param bptag
     * @param time
     * @param pid
     * @param filePath
     * @return
     */
    public static CalibrationTable saveCalibrateDB(String account,String bptag, long time, long pid, String filePath, boolean isUploaded, int sequence, String uuid , int state) {
        // Sys, Dia, Ptt0 and device are never set and stay 0, so this row never counts as valid;
        // Uuid stays null.
        CalibrationTable calibrationTable = new CalibrationTable();
        calibrationTable.setBptype(BPTYPE_CALIBRATE);

        calibrationTable.setBptag(bptag);
        calibrationTable.setTime(time);
        calibrationTable.setPid(pid);
        calibrationTable.setFilePath(filePath);
        calibrationTable.setIsUploadSuccess(isUploaded);
        calibrationTable.setAccount(account);
        calibrationTable.setSequence(sequence);
        // The uuid argument goes into MeaNumber, not into Uuid.
        calibrationTable.setMeaNumber(uuid);
        calibrationTable.setSyncState(state);
        calibrationTable.save();
        return calibrationTable;
    }

    /**
     * 保存血压对比数据
     *
     * @param bptag
     * @param sys1
     * @param dia1
     * @param sys2
     * @param dia2
     * @param isUploaded
     * @param pid
     * @param ptt0
     * @param time
     * @return
     */
    public static CalibrationTable saveConttrastNibp(String account,String bptag, int sys1, int dia1, int sys2, int dia2, boolean isUploaded, long pid, int ptt0, long time) {
        CalibrationTable table = new CalibrationTable();
        // Integer division truncates the averages; e.g. dia1 81 and dia2 84 give 165 / 2 = 82, and
        // sys1 121 with sys2 124 give 122.
        int DBP = (dia1 + dia2) / 2;
        int SBP = (sys1 + sys2) / 2;
        table.setBptag(bptag);
        table.setBptype(BPTYPE_CONTRAST);
        // Device is fixed at 2 for contrast rows.
        table.setDevice(2);
        table.setDia(DBP);
        table.setSys(SBP);
        table.setSys1(sys1);
        table.setSys2(sys2);
        table.setDia1(dia1);
        table.setDia2(dia2);
        table.setFilePath(null);
        // syncState and MeaNumber are not set, so they keep their defaults of 0 and null.
        table.setIsUploadSuccess(isUploaded);
        table.setPid(pid);
        table.setPtt0(ptt0);
        table.setTime(time);
        table.setUuid(NetworkUtils.generateUuid());
        table.setAccount(account);

        table.setUmidity("0");
        table.setHand("0");
        table.setTemp("0");
        table.save();

        return table;
    }

    public static CalibrationTable saveConttrastNibp(String account,String bptag, int sys1, int dia1, int sys2, int dia2, boolean isUploaded, long pid, int ptt0, long time, String temp, String umidity, String hand) {
        CalibrationTable table = new CalibrationTable();
        // Same as the overload above, except that temp, umidity and hand come from the caller
        // instead of "0".
        int DBP = (dia1 + dia2) / 2;
        int SBP = (sys1 + sys2) / 2;
        table.setBptag(bptag);
        table.setBptype(BPTYPE_CONTRAST);
        table.setDevice(2);
        table.setDia(DBP);
        table.setSys(SBP);
        table.setSys1(sys1);
        table.setSys2(sys2);
        table.setDia1(dia1);
        table.setDia2(dia2);
        table.setFilePath(null);
        table.setIsUploadSuccess(isUploaded);
        table.setPid(pid);
        table.setPtt0(ptt0);
        table.setTime(time);
        table.setUuid(NetworkUtils.generateUuid());
        table.setAccount(account);

        table.setHand(hand);
        table.setTemp(temp);
        table.setUmidity(umidity);
        table.save();

        return table;
    }

    /**
     * 存储异常校准数据
     *
     * @param bptag
     * @param time
     * @param pid
     * @param filePath
     * @return
     */
    public static CalibrationTable saveAbnormalCalibrateDB(String bptag, long time, long pid, String filePath, String account, String uuid, int syncState) {
        // Zeroing Sys, Dia and Ptt0 keeps abnormal calibration rows out of the valid-row queries,
        // and IsUploadSuccess starts false so the not-uploaded counts and finders include them.
        CalibrationTable table = new CalibrationTable();
        table.setBptag(bptag);
        table.setBptype(BPTYPE_CALIBRATE);
        table.setTime(time);
        table.setSys(0);
        table.setDia(0);
        table.setPtt0(0);
        table.setPid(pid);
        table.setDevice(2);
        table.setFilePath(filePath);
        table.setIsUploadSuccess(false);
        // A fresh Uuid is generated while the uuid argument is stored as MeaNumber, so the two
        // columns hold different values.
        table.setUuid(NetworkUtils.generateUuid());
        table.setAccount(account);

        table.setUmidity("0");
        table.setHand("0");
        table.setTemp("0");
        table.setMeaNumber(uuid);
        table.setSyncState(syncState);
        table.save();
        return table;
    }
}
