/*
 * Plain value object describing one measurement folder's files: its id, type, start time, file
 * count, per-file MD5, state, and a blood-pressure tag with its count. It has no persistence.
 * Callers pick one of four constructors, depending on how many of these values they have, and read
 * the values back through getters. SyncIndexBean pairs one of these with a folder name.
 */
package com.draralor.vitaphone.bean;

public class SyncFileBean {

    /**
     * Values repeat across constants: 1 is both TYPE_SINGLE_MEASURE and TYPE_MEASURE_ING, and 2 is
     * both TYPE_CONTINUE_MEASURE and TYPE_MEASURE_END, so a bare number does not show which of
     * each pair was meant.
     */
    public static final int TYPE_CALIBRATE = 0; // 标定
    public static final int TYPE_SINGLE_MEASURE = 1; // 单独测量
    public static final int TYPE_CONTINUE_MEASURE = 2; // 连续测量
    public static final int TYPE_MEASURE_ING = 1; // 正在测量
    public static final int TYPE_MEASURE_END = 2; // 测量结束
    public static final int TYPE_DYNAMIC_MEASURE = 3; //动态测量

    private String meaId;   //测量ID
    private int meaType;    //测量类型
    private long meaTime;    //测量时间戳
    /**
     * The file count is held as a String, so callers must parse it before doing any arithmetic.
     */
    private String meaNum;  //在此次测量中文件的数量
    private String meaMd5;  //每个文件的血压数据的MD5值
    /**
     * Stays 0 unless the six- or eight-argument constructor or setMeaState sets it.
     */
    private int meaState;
    private String bptag;  //血压标签
    private int bptagNumber;  //血压标签的数量

    public SyncFileBean() {

    }

    /**
     * 参数
     *
     * @param meaId   当前 的文件夹名字
     * @param meaType 测量的类型
     * @param meaTime 文件开始的 时间
     * @param meaNum  文件数量
     * @param meaMd5  md5值
     */
    public SyncFileBean(String meaId, int meaType, int meaTime, String meaNum, String meaMd5) {
        // meaTime arrives here as an int and is widened to long, so this overload only takes
        // values within 32 bits; seconds fit, but current milliseconds (about 1.7e12) do not.
        // meaState, bptag and bptagNumber keep their defaults.
        super();
        this.meaId = meaId;
        this.meaType = meaType;
        this.meaTime = meaTime;
        this.meaNum = meaNum;
        this.meaMd5 = meaMd5;
    }

    public SyncFileBean(String meaId, int meaType, long meaTime, String meaNum, String meaMd5, int meaState) {
        super();
        this.meaId = meaId;
        this.meaType = meaType;
        this.meaTime = meaTime;
        this.meaNum = meaNum;
        this.meaMd5 = meaMd5;
        this.meaState = meaState;
    }

    public SyncFileBean(String meaId, int meaType, long meaTime, String meaNum, String meaMd5, int meaState, String bptag, int bptagNumber) {
        super();
        this.meaId = meaId;
        this.meaType = meaType;
        this.meaTime = meaTime;
        this.meaNum = meaNum;
        this.meaMd5 = meaMd5;
        this.meaState = meaState;

        this.bptag = bptag;
        this.bptagNumber = bptagNumber;
    }

    /**
     * Sets only the id and the count; type, time and state stay 0, and MD5 and tag stay null.
     */
    public SyncFileBean(String meaId, String meaNum) {
        super();
        this.meaId = meaId;
        this.meaNum = meaNum;
    }

    public String getBptag() {
        return bptag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    public String getMeaId() {
        return meaId;
    }


    public String getMeaMd5() {
        return meaMd5;
    }

    public String getMeaNum() {
        return meaNum;
    }

    public int getMeaState() {
        return meaState;
    }

    public long getMeaTime() {
        return meaTime;
    }

    public int getMeaType() {
        return meaType;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public void setMeaId(String meaId) {
        this.meaId = meaId;
    }
    public void setMeaMd5(String meaMd5) {
        this.meaMd5 = meaMd5;
    }

    public void setMeaNum(String meaNum) {
        this.meaNum = meaNum;
    }

    public void setMeaState(int meaState) {
        this.meaState = meaState;
    }

    public void setMeaTime(long meaTime) {
        this.meaTime = meaTime;
    }


    public void setMeaType(int meaType) {
        this.meaType = meaType;
    }

    @Override
    public String toString() {
        // Only the first five fields are printed; meaState, bptag and bptagNumber are omitted.
        return "SyncFileBean{" +
                "meaId='" + meaId + '\'' +
                ", meaType=" + meaType +
                ", meaTime=" + meaTime +
                ", meaNum='" + meaNum + '\'' +
                ", meaMd5='" + meaMd5 + '\'' +
                '}';
    }
}
