/*
 * Carries one pending upload: an integer type code plus slots for the record kinds that can be
 * uploaded. Nothing in the class ties the code to a slot, so callers set uploadType together with
 * the matching record and read that record back according to the type.
 */
package com.draralor.vitaphone.bean;

/**
 * 待上传数据集合
 */
public class AllUploadBean {
    /**
     * Type codes run from 1 to 8. They are plain ints with no validation, so setUploadType accepts
     * any value.
     */
    public static final int TYPE_CALIBRATE = 1;       //校准
    public static final int TYPE_UPLOAD_FILE = 2;     //上传文件
    public static final int TYPE_SINGLE_MEASURE = 3;  //单次测量
    public static final int TYPE_CALIBRATE_SINGLE_MEASURE = 4; //校准后测量
    /**
     * Codes 5 to 8 line up by name with the dynamicMeasureTable, hrvDataBean, spo2DataBean and
     * hrDataBean slots.
     */
    public static final int TYPE_DYNAMIC_MEASURE = 5;
    public static final int TYPE_HRV_MEASURE = 6;
    public static final int TYPE_SPO2_MEASURE = 7;
    public static final int TYPE_HR_MEASURE = 8;

    /**
     * The record slots start null; normally only the slot matching uploadType is filled.
     */
    private ResultTable measureDataTable;
    private UploadFileTable uploadFileTable;
    private CaliNibpTable caliNibpTable;
    private DynamicMeasureTable dynamicMeasureTable;
    private HrvDataBean hrvDataBean;
    private Spo2DataBean spo2DataBean;
    private HrDataBean hrDataBean;
    /**
     * Stays 0 until set, which matches none of the TYPE_ constants.
     */
    private int uploadType;

    public CaliNibpTable getCaliNibpTable() {
        return caliNibpTable;
    }

    public DynamicMeasureTable getDynamicMeasureTable() {
        return dynamicMeasureTable;
    }

    public HrDataBean getHrDataBean() {
        return hrDataBean;
    }

    public HrvDataBean getHrvDataBean() {
        return hrvDataBean;
    }

    public ResultTable getMeasureDataTable() {
        return measureDataTable;
    }

    public Spo2DataBean getSpo2DataBean() {
        return spo2DataBean;
    }

    public UploadFileTable getUploadFileTable() {
        return uploadFileTable;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setCaliNibpTable(CaliNibpTable caliNibpTable) {
        this.caliNibpTable = caliNibpTable;
    }

    public void setDynamicMeasureTable(DynamicMeasureTable dynamicMeasureTable) {
        this.dynamicMeasureTable = dynamicMeasureTable;
    }

    public void setHrDataBean(HrDataBean hrDataBean) {
        this.hrDataBean = hrDataBean;
    }

    public void setHrvDataBean(HrvDataBean hrvDataBean) {
        this.hrvDataBean = hrvDataBean;
    }

    public void setMeasureDataTable(ResultTable measureDataTable) {
        this.measureDataTable = measureDataTable;
    }

    public void setSpo2DataBean(Spo2DataBean spo2DataBean) {
        this.spo2DataBean = spo2DataBean;
    }

    public void setUploadFileTable(UploadFileTable uploadFileTable) {
        this.uploadFileTable = uploadFileTable;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }
}
