/*
 * Holds one user's related disease history as a flat, serializable bean: int fields for each
 * condition and whether it is treated with medication, and String fields for onset times, blood
 * pressure, fasting glucose and regular medicines. The static factory getTableFromJson1 builds an
 * instance by copying one JSON value into each field through JsonUtils. Every other member is a
 * plain getter or setter. pid and account are not part of that JSON mapping, so code that needs
 * them must set them after parsing.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 相关疾病史
 */
public class XiangGuanJiBingShiTable implements Serializable {
    /**
     * getTableFromJson1 never reads pid, so a parsed table keeps the Java default 0 here until
     * setPid is called. Because no serialVersionUID is declared, the JVM derives one from the
     * class shape, so adding, removing or retyping fields makes earlier serialized instances
     * unreadable.
     */
    private long pid;

    /**
     * Like pid, account is left null by the parser and can only be filled through setAccount.
     */
    private String account;// 用户账号

    /**
     * ts is the one bookkeeping value the parser does fill, read as a long from the key "ts".
     */
    private long ts;// 时间戳

    /**
     * Each condition from here through other uses the same three fields: an int for the condition,
     * an int for medication and a String for the onset time. The parser fills each group from keys
     * that share one stem, for this group "xy", "xyyy" and "xybc".
     */
    private int gaoxueya;// 高血压

    private int gaoxueya_yongyao;// 高血压是否用药

    private String gaoxueya_time;// 高血压患病时间

    /**
     * Systolic and diastolic values are kept as Strings, copied with JsonUtils.getString from
     * "sys" and "dia". Nothing here parses them as numbers or checks a range, so a caller that
     * computes with them must convert them itself.
     */
    private String shousuoya;// 平时收缩压

    private String shuzhangya;// 平时舒张压

    private int xuezhiyichang;// 血脂异常

    private int xuezhiyichang_yongyao;// 血脂异常是否用药

    private String xuezhiyichang_time;// 血脂异常患病时间

    private int tangniaobing;// 糖尿病

    private int tangniaobing_yongyao;// 糖尿病是否用药

    private String tangniaobing_time;// 糖尿病患病时间

    /**
     * Also stored as text, copied unchanged from "kfxt" with no numeric check.
     */
    private String kongfuxuetang;// 空腹血糖

    private int guanxinbing;// 冠心病

    private int guanxinbing_yongyao;// 冠心病是否用药

    private String guanxinbing_time;// 冠心病患病时间

    private int naozuzhong;// 脑卒中

    private int naozuzhong_yongyao;// 脑卒中是否用药

    private String naozuzhong_time;// 脑卒中患病时间

    private int zhouweidongmaiyinghua;// 周围动脉硬化

    private int zhouweidongmaiyinghua_yongyao;// 周围动脉硬化是否用药

    private String zhouweidongmaiyinghua_time;// 周围动脉硬化患病时间

    private int other;// 其他疾病

    private int other_yongyao;// 其他疾病是否用药

    private String other_time;// 其他疾病患病时间

    /**
     * The whole medicine list arrives as one String from "cyy" and is stored as is; this class
     * does not split it.
     */
    private String changyongyaos;// 常用药物

    /**
     * From here to the end of the fields, each field is read from a JSON key spelled exactly like
     * the field name. Adding another flag of this kind therefore needs a field, its accessors and
     * one matching line in getTableFromJson1.
     */
    private int strokehistory;// 卒中史

    private int fat;// 肥胖

    private int smoke;// 吸烟

    private int alcohol;// 饮酒

    /**
     * alcohol_additional is the only String among the lifestyle and risk fields; all the others
     * are ints read with JsonUtils.getInt.
     */
    private String alcohol_additional;// 饮酒-附加

    private int carotidstenosis;// 颈动脉狭窄

    private int cardiopathy;// 心脏病

    private int cardiacfailure;// 心衰

    private int arrhythmia;// 心律失常

    private int acidemia;// 酸血症

    /**
     * pad, pocd, hcs, sdb and gb carry no description here; each is read as an int from a key of
     * the same name.
     */
    private int pad;

    private int pocd;

    private int hcs;

    private int cephalagra;// 头痛

    private int sdb;

    private int pepticulcer;// 消化性溃疡

    private int gb;

    /**
     * 从json解析json1
     */
    public static XiangGuanJiBingShiTable getTableFromJson1(JSONObject jsonObject) {
        // The new object starts with Java defaults, 0 for numbers and null for Strings. pid and
        // account are not touched below, so they keep these defaults in the returned table.
        XiangGuanJiBingShiTable table = new XiangGuanJiBingShiTable();
        // The method declares no checked exception, so the JsonUtils readers it calls do not throw
        // JSONException to it. How a missing key or a value of the wrong type turns out is decided
        // inside JsonUtils, not here.
        table.setTs(JsonUtils.getLong(jsonObject, "ts"));
        // The Java type of a field decides which reader is used: getInt for int fields and
        // getString for String fields. Changing a field's type means changing its line here as
        // well, or the value will be read the wrong way.
        table.setGaoxueya(JsonUtils.getInt(jsonObject, "xy"));
        table.setGaoxueya_yongyao(JsonUtils.getInt(jsonObject, "xyyy"));
        table.setGaoxueya_time(JsonUtils.getString(jsonObject, "xybc"));
        table.setShousuoya(JsonUtils.getString(jsonObject, "sys"));
        table.setShuzhangya(JsonUtils.getString(jsonObject, "dia"));
        table.setXuezhiyichang(JsonUtils.getInt(jsonObject, "xzyc"));
        table.setXuezhiyichang_yongyao(JsonUtils.getInt(jsonObject, "xzyy"));
        table.setXuezhiyichang_time(JsonUtils.getString(jsonObject, "xzbc"));
        table.setTangniaobing(JsonUtils.getInt(jsonObject, "tnb"));
        table.setTangniaobing_yongyao(JsonUtils.getInt(jsonObject, "tnbyy"));
        table.setTangniaobing_time(JsonUtils.getString(jsonObject, "tnbbc"));
        table.setKongfuxuetang(JsonUtils.getString(jsonObject, "kfxt"));
        table.setGuanxinbing(JsonUtils.getInt(jsonObject, "gxb"));
        table.setGuanxinbing_yongyao(JsonUtils.getInt(jsonObject, "gxbyy"));
        table.setGuanxinbing_time(JsonUtils.getString(jsonObject, "gxbbc"));
        table.setNaozuzhong(JsonUtils.getInt(jsonObject, "ncz"));
        table.setNaozuzhong_yongyao(JsonUtils.getInt(jsonObject, "nczyy"));
        table.setNaozuzhong_time(JsonUtils.getString(jsonObject, "nczbc"));
        table.setZhouweidongmaiyinghua(JsonUtils.getInt(jsonObject, "dmyh"));
        table.setZhouweidongmaiyinghua_yongyao(JsonUtils.getInt(jsonObject, "dmyhyy"));
        table.setZhouweidongmaiyinghua_time(JsonUtils.getString(jsonObject, "dmyhbc"));
        table.setOther(JsonUtils.getInt(jsonObject, "qtxzb"));
        table.setOther_yongyao(JsonUtils.getInt(jsonObject, "qtxzbyy"));
        table.setOther_time(JsonUtils.getString(jsonObject, "qtxzbbc"));
        table.setChangyongyaos(JsonUtils.getString(jsonObject, "cyy"));
        // Each call sets a separate field from a separate key, so the order of these lines does
        // not change the result.
        table.setStrokehistory(JsonUtils.getInt(jsonObject,"strokehistory"));
        table.setFat(JsonUtils.getInt(jsonObject,"fat"));
        table.setSmoke(JsonUtils.getInt(jsonObject,"smoke"));
        table.setAlcohol(JsonUtils.getInt(jsonObject,"alcohol"));
        table.setAlcohol_additional(JsonUtils.getString(jsonObject,"alcohol_additional"));
        table.setCarotidstenosis(JsonUtils.getInt(jsonObject,"carotidstenosis"));
        table.setCardiopathy(JsonUtils.getInt(jsonObject,"cardiopathy"));
        table.setCardiacfailure(JsonUtils.getInt(jsonObject,"cardiacfailure"));
        table.setArrhythmia(JsonUtils.getInt(jsonObject,"arrhythmia"));
        table.setAcidemia(JsonUtils.getInt(jsonObject,"acidemia"));
        table.setPad(JsonUtils.getInt(jsonObject,"pad"));
        table.setPocd(JsonUtils.getInt(jsonObject,"pocd"));
        table.setHcs(JsonUtils.getInt(jsonObject,"hcs"));
        table.setCephalagra(JsonUtils.getInt(jsonObject,"cephalagra"));
        table.setSdb(JsonUtils.getInt(jsonObject,"sdb"));
        table.setPepticulcer(JsonUtils.getInt(jsonObject,"pepticulcer"));
        table.setGb(JsonUtils.getInt(jsonObject,"gb"));
        // A fresh object is built on every call, and nothing is cached or shared between calls.
        return table;
    }

    /**
     * The accessors from here on only read or write the fields. None of them validates, copies or
     * converts, so a value passed to a setter is returned unchanged by the matching getter.
     */
    public String getAccount() {
        return account;
    }

    public int getAcidemia() {
        return acidemia;
    }

    public int getAlcohol() {
        return alcohol;
    }

    public String getAlcohol_additional() {
        return alcohol_additional;
    }

    public int getArrhythmia() {
        return arrhythmia;
    }

    public int getCardiacfailure() {
        return cardiacfailure;
    }

    public int getCardiopathy() {
        return cardiopathy;
    }

    public int getCarotidstenosis() {
        return carotidstenosis;
    }

    public int getCephalagra() {
        return cephalagra;
    }

    public String getChangyongyaos() {
        return changyongyaos;
    }

    public int getFat() {
        return fat;
    }

    public int getGaoxueya() {
        return gaoxueya;
    }

    public String getGaoxueya_time() {
        return gaoxueya_time;
    }

    public int getGaoxueya_yongyao() {
        return gaoxueya_yongyao;
    }

    public int getGb() {
        return gb;
    }

    public int getGuanxinbing() {
        return guanxinbing;
    }

    public String getGuanxinbing_time() {
        return guanxinbing_time;
    }

    public int getGuanxinbing_yongyao() {
        return guanxinbing_yongyao;
    }

    public int getHcs() {
        return hcs;
    }

    public String getKongfuxuetang() {
        return kongfuxuetang;
    }

    public int getNaozuzhong() {
        return naozuzhong;
    }

    public String getNaozuzhong_time() {
        return naozuzhong_time;
    }

    public int getNaozuzhong_yongyao() {
        return naozuzhong_yongyao;
    }

    public int getOther() {
        return other;
    }

    public String getOther_time() {
        return other_time;
    }

    public int getOther_yongyao() {
        return other_yongyao;
    }

    public int getPad() {
        return pad;
    }

    public int getPepticulcer() {
        return pepticulcer;
    }

    public long getPid() {
        return pid;
    }

    public int getPocd() {
        return pocd;
    }

    public int getSdb() {
        return sdb;
    }

    public String getShousuoya() {
        return shousuoya;
    }

    public String getShuzhangya() {
        return shuzhangya;
    }

    public int getSmoke() {
        return smoke;
    }

    public int getStrokehistory() {
        return strokehistory;
    }

    public int getTangniaobing() {
        return tangniaobing;
    }

    public String getTangniaobing_time() {
        return tangniaobing_time;
    }

    public int getTangniaobing_yongyao() {
        return tangniaobing_yongyao;
    }

    public long getTs() {
        return ts;
    }

    public int getXuezhiyichang() {
        return xuezhiyichang;
    }

    public String getXuezhiyichang_time() {
        return xuezhiyichang_time;
    }

    public int getXuezhiyichang_yongyao() {
        return xuezhiyichang_yongyao;
    }

    public int getZhouweidongmaiyinghua() {
        return zhouweidongmaiyinghua;
    }

    public String getZhouweidongmaiyinghua_time() {
        return zhouweidongmaiyinghua_time;
    }

    public int getZhouweidongmaiyinghua_yongyao() {
        return zhouweidongmaiyinghua_yongyao;
    }

    /**
     * Setters accept any value, including negative ints and null Strings, without a check.
     * getTableFromJson1 relies on them to fill the object.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setAcidemia(int acidemia) {
        this.acidemia = acidemia;
    }

    public void setAlcohol(int alcohol) {
        this.alcohol = alcohol;
    }

    public void setAlcohol_additional(String alcohol_additional) {
        this.alcohol_additional = alcohol_additional;
    }

    public void setArrhythmia(int arrhythmia) {
        this.arrhythmia = arrhythmia;
    }

    public void setCardiacfailure(int cardiacfailure) {
        this.cardiacfailure = cardiacfailure;
    }

    public void setCardiopathy(int cardiopathy) {
        this.cardiopathy = cardiopathy;
    }

    public void setCarotidstenosis(int carotidstenosis) {
        this.carotidstenosis = carotidstenosis;
    }

    public void setCephalagra(int cephalagra) {
        this.cephalagra = cephalagra;
    }

    public void setChangyongyaos(String changyongyaos) {
        this.changyongyaos = changyongyaos;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public void setGaoxueya(int gaoxueya) {
        this.gaoxueya = gaoxueya;
    }

    public void setGaoxueya_time(String gaoxueya_time) {
        this.gaoxueya_time = gaoxueya_time;
    }

    public void setGaoxueya_yongyao(int gaoxueya_yongyao) {
        this.gaoxueya_yongyao = gaoxueya_yongyao;
    }

    public void setGb(int gb) {
        this.gb = gb;
    }

    public void setGuanxinbing(int guanxinbing) {
        this.guanxinbing = guanxinbing;
    }

    public void setGuanxinbing_time(String guanxinbing_time) {
        this.guanxinbing_time = guanxinbing_time;
    }

    public void setGuanxinbing_yongyao(int guanxinbing_yongyao) {
        this.guanxinbing_yongyao = guanxinbing_yongyao;
    }

    public void setHcs(int hcs) {
        this.hcs = hcs;
    }

    public void setKongfuxuetang(String kongfuxuetang) {
        this.kongfuxuetang = kongfuxuetang;
    }

    public void setNaozuzhong(int naozuzhong) {
        this.naozuzhong = naozuzhong;
    }

    public void setNaozuzhong_time(String naozuzhong_time) {
        this.naozuzhong_time = naozuzhong_time;
    }

    public void setNaozuzhong_yongyao(int naozuzhong_yongyao) {
        this.naozuzhong_yongyao = naozuzhong_yongyao;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public void setOther_time(String other_time) {
        this.other_time = other_time;
    }

    public void setOther_yongyao(int other_yongyao) {
        this.other_yongyao = other_yongyao;
    }

    public void setPad(int pad) {
        this.pad = pad;
    }

    public void setPepticulcer(int pepticulcer) {
        this.pepticulcer = pepticulcer;
    }

    /**
     * Together with setAccount, this is the only way to give a parsed table its pid, since the
     * JSON factory skips that field.
     */
    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPocd(int pocd) {
        this.pocd = pocd;
    }

    public void setSdb(int sdb) {
        this.sdb = sdb;
    }

    public void setShousuoya(String shousuoya) {
        this.shousuoya = shousuoya;
    }

    public void setShuzhangya(String shuzhangya) {
        this.shuzhangya = shuzhangya;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public void setStrokehistory(int strokehistory) {
        this.strokehistory = strokehistory;
    }

    public void setTangniaobing(int tangniaobing) {
        this.tangniaobing = tangniaobing;
    }

    public void setTangniaobing_time(String tangniaobing_time) {
        this.tangniaobing_time = tangniaobing_time;
    }

    public void setTangniaobing_yongyao(int tangniaobing_yongyao) {
        this.tangniaobing_yongyao = tangniaobing_yongyao;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setXuezhiyichang(int xuezhiyichang) {
        this.xuezhiyichang = xuezhiyichang;
    }

    public void setXuezhiyichang_time(String xuezhiyichang_time) {
        this.xuezhiyichang_time = xuezhiyichang_time;
    }

    public void setXuezhiyichang_yongyao(int xuezhiyichang_yongyao) {
        this.xuezhiyichang_yongyao = xuezhiyichang_yongyao;
    }

    public void setZhouweidongmaiyinghua(int zhouweidongmaiyinghua) {
        this.zhouweidongmaiyinghua = zhouweidongmaiyinghua;
    }

    public void setZhouweidongmaiyinghua_time(String zhouweidongmaiyinghua_time) {
        this.zhouweidongmaiyinghua_time = zhouweidongmaiyinghua_time;
    }

    public void setZhouweidongmaiyinghua_yongyao(int zhouweidongmaiyinghua_yongyao) {
        this.zhouweidongmaiyinghua_yongyao = zhouweidongmaiyinghua_yongyao;
    }
}
