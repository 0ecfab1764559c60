/*
 * Holds a user's general profile (name, birth, sex, body measures, blood type, origin and address)
 * plus two lifestyle values as a serializable bean. Two static factories read different JSON
 * shapes. getTableFromJson1 fills the profile fields, and getTableFromJson2 fills only pid, ts and
 * the two lifestyle fields. As a result, each returned table leaves the other factory's fields at
 * their defaults. Neither factory sets account, which must be assigned through setAccount.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.util.Log;
import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一般情况表
 */
public class YiBanQingKuangTable implements Serializable {
    private long pid;

    private String account;

    private long ts;

    /**
     * birth is a long copied from "birthdate" without any conversion, so its meaning is whatever
     * the JSON carries.
     */
    private long birth;

    private String xingshi;

    private String mingzi;

    /**
     * sex is a String even though the parser reads it with getInt, because getTableFromJson1 turns
     * the number into text.
     */
    private String sex;

    private String yaowei;

    /**
     * weight, height and yaowei are copied as text, so no unit handling or numeric parsing happens
     * in this class.
     */
    private String weight;

    private String height;

    private String feiguanyongshou;

    private String bloodtype;

    private String job;

    private String minzu;

    private String jiguan;

    private String address;

    private String location;

    /**
     * 从json解析json1
     */
    public static YiBanQingKuangTable getTableFromJson1(JSONObject jsonObject) {
        // Every value is taken through JsonUtils with no exception handling here, so how absent
        // keys come out is decided by JsonUtils.
        YiBanQingKuangTable table = new YiBanQingKuangTable();
        table.setPid(JsonUtils.getLong(jsonObject, "pid"));
        table.setTs(JsonUtils.getLong(jsonObject, "ts"));
        table.setXingshi(JsonUtils.getString(jsonObject, "surname"));
        table.setMingzi(JsonUtils.getString(jsonObject, "firstname"));
        table.setBirth(JsonUtils.getLong(jsonObject, "birthdate"));
        // Appending "" turns the int into its decimal text; for example, getInt returning 2 stores
        // "2". Callers must therefore compare sex against strings, not ints.
        table.setSex(JsonUtils.getInt(jsonObject, "sex") + "");
        table.setXingshi(JsonUtils.getString(jsonObject, "surname"));
        table.setMingzi(JsonUtils.getString(jsonObject, "firstname"));
        table.setYaowei(JsonUtils.getString(jsonObject, "bust"));
        table.setWeight(JsonUtils.getString(jsonObject, "weight"));
        Log.i("debug", JsonUtils.getString(jsonObject, "weight") + "");
        table.setHeight(JsonUtils.getString(jsonObject, "height"));
        table.setFeiguanyongshou(JsonUtils.getString(jsonObject, "weakhand"));
        // Same conversion as sex: the numeric blood type code is stored as text, so a JSON value
        // of 1 becomes "1".
        table.setBloodtype(JsonUtils.getInt(jsonObject, "bloodtype") + "");
        table.setJob(JsonUtils.getString(jsonObject, "job"));
        table.setMinzu(JsonUtils.getString(jsonObject, "nation"));
        table.setJiguan(JsonUtils.getString(jsonObject, "nativeplace"));
        table.setAddress(JsonUtils.getString(jsonObject, "address"));
        table.setLocation(JsonUtils.getString(jsonObject, "location"));
        return table;
    }
    /**
     * 从json解析json2
     */
    public static YiBanQingKuangTable getTableFromJson2(JSONObject jsonObject) {
        // Only pid, ts and the two lifestyle fields are set here. All profile Strings stay null
        // and birth stays 0, so a table built by this method holds no profile data.
        YiBanQingKuangTable table = new YiBanQingKuangTable();
        table.setPid(JsonUtils.getLong(jsonObject, "pid"));
        table.setTs(JsonUtils.getLong(jsonObject, "ts"));
        // highsalt and exercise are read as ints and stored as text in the same way as sex; for
        // example, 0 becomes "0".
        table.setGaoyanyinshi(JsonUtils.getInt(jsonObject,"highsalt")+"");
        table.setJingchangyundong(JsonUtils.getInt(jsonObject,"exercise")+"");
        return table;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public long getBirth() {
        return birth;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public String getFeiguanyongshou() {
        return feiguanyongshou;
    }

    public String getGaoyanyinshi() {
        return gaoyanyinshi;
    }

    public String getHeight() {
        return height;
    }

    public String getJiguan() {
        return jiguan;
    }

    public String getJingchangyundong() {
        return jingchangyundong;
    }

    public String getJob() {
        return job;
    }

    public String getLocation() {
        return location;
    }

    public String getMingzi() {
        return mingzi;
    }

    public String getMinzu() {
        return minzu;
    }

    public long getPid() {
        return pid;
    }

    public String getSex() {
        return sex;
    }

    public long getTs() {
        return ts;
    }

    public String getWeight() {
        return weight;
    }

    public String getXingshi() {
        return xingshi;
    }

    public String getYaowei() {
        return yaowei;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public void setFeiguanyongshou(String feiguanyongshou) {
        this.feiguanyongshou = feiguanyongshou;
    }

    public void setGaoyanyinshi(String gaoyanyinshi) {
        this.gaoyanyinshi = gaoyanyinshi;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setJiguan(String jiguan) {
        this.jiguan = jiguan;
    }

    public void setJingchangyundong(String jingchangyundong) {
        this.jingchangyundong = jingchangyundong;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMingzi(String mingzi) {
        this.mingzi = mingzi;
    }

    public void setMinzu(String minzu) {
        this.minzu = minzu;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setXingshi(String xingshi) {
        this.xingshi = xingshi;
    }

    public void setYaowei(String yaowei) {
        this.yaowei = yaowei;
    }

    /**
     * gaoyanyinshi and jingchangyundong are written only by getTableFromJson2 and their setters.
     * Declaring them at the end of the class has no effect on behavior.
     */
    private String gaoyanyinshi;

    private String jingchangyundong;
}
