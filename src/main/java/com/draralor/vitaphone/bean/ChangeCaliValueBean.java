/*
 * Carries one calibration record: identifying tags, a time span given by sts and ets, age, sex,
 * height and weight, gxyyclm, psition, a sys and dia pair, and a float calibration array with its
 * caliValidCount. Values come in through the fourteen-argument constructor or through setters.
 * getBean builds a fully filled sample instance from fixed literals. The class is Serializable but
 * declares no serialVersionUID, so the JVM derives one from the class structure.
 */
package com.draralor.vitaphone.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ChangeCaliValueBean implements Serializable {
    /**
     * cid, userId and dataSource can only be set through setters. Neither the constructor nor
     * getBean assigns them, so they stay 0 or null unless set.
     */
    private long cid;
    private String userId;
    private String bptag;
    private String ide;
    private int bptagNumber;
    private long sts;
    private long ets;
    private int age;
    private int sex;
    private int height;
    /**
     * Stored as a float although the constructor takes an int weight, which is widened on
     * assignment, so 54 becomes 54.0.
     */
    private float weight;
    private int gxyyclm;
    private int psition;
    private int sys;
    private int dia;
    private int dataSource;
    /**
     * Held by reference: the constructor and setCaliArray keep the caller's array, so later writes
     * to that array show through getCaliArray.
     */
    private float[] caliArray;
    /**
     * Kept separately from caliArray; nothing in this class ties it to the array length.
     */
    private int caliValidCount;

    public ChangeCaliValueBean() {
    }

    /**
     * The values are stored as given, with no check that ets follows sts. userId, ide, cid and
     * dataSource are not parameters and stay unset.
     */
    public ChangeCaliValueBean(String bptag, int bptagNumber, long sts, long ets, int age, int sex, int height, int weight, int gxyyclm, int psition, int sys, int dia, float[] caliArray, int caliValidCount) {
        this.bptag = bptag;
        this.bptagNumber = bptagNumber;
        this.sts = sts;
        this.ets = ets;
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.gxyyclm = gxyyclm;
        this.psition = psition;
        this.sys = sys;
        this.dia = dia;
        this.caliArray = caliArray;
        this.caliValidCount = caliValidCount;
    }

    /**
     * Returns a new instance on each call, filled with fixed sample values through the setters.
     * Fields not set here (userId, cid, sts, ets, dataSource) keep their defaults of null or 0.
     */
    public static ChangeCaliValueBean getBean(){
        ChangeCaliValueBean changeCaliValueBean = new ChangeCaliValueBean();
        changeCaliValueBean.setBptag("1483856223877npi5c5et3eovls6xg");
        changeCaliValueBean.setBptagNumber(1);
        changeCaliValueBean.setAge(49);
        changeCaliValueBean.setSex(1);
        changeCaliValueBean.setHeight(158);
        changeCaliValueBean.setWeight(54);
        changeCaliValueBean.setGxyyclm(0);
        changeCaliValueBean.setPsition(1);
        changeCaliValueBean.setSys(114);
        changeCaliValueBean.setDia(75);
        // The literal array is created afresh on each call, so a caller may modify the returned
        // array without affecting later results of getBean.
        float[] caliArray = new float[] {337.62427f,1.05548f,-0.44676f,-0.02434f,-0.00206f,-0.00006f,0.00497f,0.00195f,11.79946f,0.00707f,88.21771f,-0.00318f,0.00258f,-5.58034f,-1.64535f,-12.86907f,39.03012f,109.61548f,-0.55739f,77.02994f,0.00008f,0.10587f,50.88101f,-0.0872f,0.49354f,11.71295f,0.00022f,0.00001f,-0.00008f,1.43711f,2.12508f,-153.28812f,-120.89676f,-0.01989f,0.0563f,41.35121f,-65.31101f,-2.72208f,-15.63195f,-59.65846f,5.23347f,3.18935f,30.27683f,-44.65343f,79.80203f,-29.02584f,-16.51236f,3.05546f,-67.35481f,-0.00015f,144.71182f,7.15243f,-0.00005f,-150.6296f,5.70877f,-45.31688f,4.58771f,-5.77509f,8.98566f,30.9985f,106.20597f,-0.21414f,-0.3218f,-0.35617f,0.48836f,-1.70447f,-0.76724f,0.05174f,1.75764f,1.98571f,-0.30866f,-1.69279f,-0.15794f,-0.30001f,749.2683f,0.4257f,-0.21449f,0.03022f,-0.00871f,0.00811f,-0.00135f,-0.00361f,28.08725f,0.00459f,11.83634f,-0.00384f,0.00028f,-2.204f,-2.2303f,-5.95691f,38.17033f,39.96702f,-0.31942f,-5.43064f,-0.00001f,0.02828f,79.71494f,-0.03761f,0.35999f,16.51784f,0.00011f,0.00003f,-0.00006f,0.45582f,0.07358f,-3.11054f,-38.85822f,-0.00797f,0.02314f,18.72047f,-102.5326f,-5.43286f,-9.20118f,-6.10979f,6.71565f,3.64654f,5.5914f,-11.98083f,45.02538f,-7.74238f,-19.20149f,4.58745f,-43.13577f,0.00001f,21.55671f,-79.45638f,-0.00001f,-45.82517f,-0.39544f,-0.08147f,-4.63279f,-2.95721f,5.29749f,15.71605f,5.41159f,0.0784f,0.47487f,1.0795f,0.15704f,-1.28982f,-0.42864f,0.25801f,1.23482f,1.75284f,0.88919f,-1.05132f,-0.51072f,0.28165f,0f,0f, 95.66667f, 112.33333f, 160.0f, 1767.3351f};
        changeCaliValueBean.setCaliArray(caliArray);
        // Set as a literal, not computed from caliArray.
        changeCaliValueBean.setCaliValidCount(154);
        changeCaliValueBean.setIde("1483858518689mc8o1y0");
        
        return changeCaliValueBean;
    }
    public int getAge() {
        return age;
    }

    public String getBptag() {
        return bptag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getCaliArray() {
        return caliArray;
    }

    public int getCaliValidCount() {
        return caliValidCount;
    }

    public long getCid() {
        return cid;
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getDia() {
        return dia;
    }

    public long getEts() {
        return ets;
    }

    public int getGxyyclm() {
        return gxyyclm;
    }

    public int getHeight() {
        return height;
    }

    public String getIde() {
        return ide;
    }

    public int getPsition() {
        return psition;
    }

    public int getSex() {
        return sex;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public String getUserId() {
        return userId;
    }

    public float getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public void setCaliArray(float[] caliArray) {
        this.caliArray = caliArray;
    }

    public void setCaliValidCount(int caliValidCount) {
        this.caliValidCount = caliValidCount;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setGxyyclm(int gxyyclm) {
        this.gxyyclm = gxyyclm;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public void setPsition(int psition) {
        this.psition = psition;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Omits cid and dataSource. Arrays.toString prints caliArray element by element and prints
        // null when the array is unset.
        return "ChangeCaliValueBean{" +
                "userId='" + userId + '\'' +
                ", bptag='" + bptag + '\'' +
                ", bptagNumber=" + bptagNumber +
                ", sts=" + sts +
                ", ets=" + ets +
                ", age=" + age +
                ", sex=" + sex +
                ", height=" + height +
                ", weight=" + weight +
                ", gxyyclm=" + gxyyclm +
                ", psition=" + psition +
                ", sys=" + sys +
                ", dia=" + dia +
                ", caliArray=" + Arrays.toString(caliArray) +
                ", caliValidCount=" + caliValidCount +
                ", ide='" + ide + '\'' +
                '}';
    }
}
