/*
 * Holds one dynamic-measurement summary per uuid and time type as an ActiveAndroid row: abnormal
 * counts for systolic, diastolic and pulse, the two pressure loads and the total measure count.
 * saveOrUpdate is the write path: it counts rows matching the uuid and timeType pair, inserts this
 * object when there are none, and otherwise overwrites only the statistic columns of every
 * matching row. The getters it reads must stay in step with the column list in its update string.
 */
package com.draralor.vitaphone.activity.measure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

/**
 * 描述：动态测量报告
 */
@Table(name = "DynamicMeasureReportTable")
public class DynamicMeasureReport extends Model {
    /**
     * 患者id
     */
    @Column(name = "patientId")
    private String patientId;

    /**
     * uuid
     */
    @Column(name = "uuid")
    private String uuid;

    /**
     * timeType
     */
    @Column(name = "timeType")
    private int timeType;
    /**
     * 收缩压异常次数
     */
    @Column(name = "sysAbnormalCount")
    private int sysAbnormalCount;

    /**
     * 舒张压异常次数
     */
    @Column(name = "diaAbnormalCount")
    private int diaAbnormalCount;

    /**
     * 脉率异常次数
     */
    @Column(name = "hrAbnormalCount")
    private int hrAbnormalCount;

    /**
     * 收缩压负荷
     */
    @Column(name = "sysLoad")
    private float sysLoad;

    /**
     * 舒张压负荷
     */
    @Column(name = "diaLoad")
    private float diaLoad;

    /**
     * 测量总次数
     */
    @Column(name = "meausreCount")
    private int measureCount;

    /**
     * 不存在时插入，否则更新；返回插入的id或已有记录数，参数为空时返回-1
     */
    public static long saveOrUpdate(DynamicMeasureReport deviceInfoDao) {

        if (deviceInfoDao == null) return -1;
        long count = new Select().from(DynamicMeasureReport.class)
                .where("uuid = ? and timeType=?", deviceInfoDao.getUuid(),deviceInfoDao.getTimeType())
                .count();
        long result = count;
        // uuid and timeType together act as the lookup key, so a report with the same uuid but a
        // different timeType is inserted as a separate row.
        if (count <= 0) {
            result = deviceInfoDao.save();
        } else {
            // patientId, uuid and timeType are left out of the SET list, so an existing row keeps
            // its original patient. The string must spell the column exactly as the measureCount
            // annotation does, meausreCount, or the update targets a column that does not exist.
            new Update(DynamicMeasureReport.class)
                    .set("sysAbnormalCount = ? ,diaAbnormalCount = ? , hrAbnormalCount = ? , sysLoad=?, diaLoad=? , meausreCount=?",
                            deviceInfoDao.getSysAbnormalCount(),
                            deviceInfoDao.getDiaAbnormalCount(),
                            deviceInfoDao.getHrAbnormalCount(),
                            deviceInfoDao.getSysLoad(),
                            deviceInfoDao.getDiaLoad(),
                            deviceInfoDao.getMeasureCount()
                            )
                    .where("uuid = ? and timeType=?", deviceInfoDao.getUuid(),deviceInfoDao.getTimeType())
                    .execute();
        }
        return result;
    }


    /**
     * These accessors feed saveOrUpdate, which reads uuid and timeType for the key and the
     * remaining getters for the updated values.
     */
    public String getUuid() {
        return uuid;
    }

    public void setSysLoad(float sysLoad) {
        this.sysLoad = sysLoad;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setDiaLoad(float diaLoad) {
        this.diaLoad = diaLoad;
    }

    public void setSysAbnormalCount(int sysAbnormalCount) {
        this.sysAbnormalCount = sysAbnormalCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getSysAbnormalCount() {
        return sysAbnormalCount;
    }

    public void setDiaAbnormalCount(int diaAbnormalCount) {
        this.diaAbnormalCount = diaAbnormalCount;
    }

    public int getDiaAbnormalCount() {
        return diaAbnormalCount;
    }

    public void setHrAbnormalCount(int hrAbnormalCount) {
        this.hrAbnormalCount = hrAbnormalCount;
    }

    public int getHrAbnormalCount() {
        return hrAbnormalCount;
    }

    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }

    public float getSysLoad() {
        return sysLoad;
    }

    public float getDiaLoad() {
        return diaLoad;
    }

    public int getMeasureCount() {
        return measureCount;
    }


}
