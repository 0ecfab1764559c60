/*
 * Stores one row of summary statistics (maximum and minimum with their times, average, standard
 * deviation) for one value type of a measurement, using ActiveAndroid. Rows are keyed by the pair
 * uuid plus valueType, and each row can link to a DynamicMeasureReport. saveOrUpdate is the entry
 * point for writing: it inserts a new row when the key pair is absent and otherwise overwrites the
 * six statistic columns in place.
 */
package com.draralor.vitaphone.activity.measure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

@Table(name = "DynamicMeasureStatisticTable")
public class DynamicMeasureStatistic extends Model {
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "valueType")
    private int valueType;
    @Column(name = "maxValue")
    private int maxValue;
    /**
     * The database column names are "maxTine" and "minTine", not the field names, so any raw SQL
     * such as the Update in saveOrUpdate must use these spellings.
     */
    @Column(name = "maxTine")
    private String maxTime;
    @Column(name = "minValue")
    private int minValue;
    @Column(name = "minTine")
    private String minTime;
    @Column(name = "aveValue")
    private int aveValue;
    @Column(name = "standardDeviationValue")
    private int standardDeviationValue;

    /**
     * Only save() writes this link; the update branch of saveOrUpdate leaves it as it is in the
     * stored row.
     */
    @Column(name = "dynamicMeasureReportTable")
    private DynamicMeasureReport dynamicMeasureReport;

    /**
     * Returns -1 for null input. On insert it returns the new row id from save(). On update it
     * returns the number of rows matching uuid and valueType, not a row id. For example, one
     * existing match returns 1.
     */
    public static long saveOrUpdate(DynamicMeasureStatistic dynamicMeasureStatistic) {
        if (dynamicMeasureStatistic == null) {
            return -1;
        }
        // This is a row count used as an existence test, even though it is held in a variable
        // named id.
        long id = new Select().from(DynamicMeasureStatistic.class)
                .where("uuid = ? and valueType=?", dynamicMeasureStatistic.getUuid(), dynamicMeasureStatistic.getValueType()).count();

        if (id <= 0) {
            id = dynamicMeasureStatistic.save();
        } else {
            // Updates every row matching the key pair and leaves uuid, valueType and the report
            // link unchanged.
            new Update(DynamicMeasureStatistic.class).set(
                    "maxValue = ? ,minValue = ? , aveValue = ? , maxTine=?, minTine=? , standardDeviationValue=?"
                    ,dynamicMeasureStatistic.getMaxValue()
                    ,dynamicMeasureStatistic.getMinValue()
                    ,dynamicMeasureStatistic.getAveValue()
                    ,dynamicMeasureStatistic.getMaxTime()
                    ,dynamicMeasureStatistic.getMinTime()
                    ,dynamicMeasureStatistic.getStandardDeviationValue())
                    .where("uuid = ? and valueType=?"
                            , dynamicMeasureStatistic.getUuid()
                            , dynamicMeasureStatistic.getValueType()).execute();

        }
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public String getMinTime() {
        return minTime;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public int getAveValue() {
        return aveValue;
    }

    public void setAveValue(int aveValue) {
        this.aveValue = aveValue;
    }

    public int getStandardDeviationValue() {
        return standardDeviationValue;
    }

    public void setStandardDeviationValue(int standardDeviationValue) {
        this.standardDeviationValue = standardDeviationValue;
    }

    public void setDynamicMeasureReport(DynamicMeasureReport dynamicMeasureReport) {
        this.dynamicMeasureReport = dynamicMeasureReport;
    }
}
