/*
 * Holds one row of a record: a long id, a long timestamp, five int values and an account string.
 * getTableFromJson builds an instance from a JSONObject by reading the first seven fields from the
 * keys of the same names through JsonUtils. The account is never read from JSON and stays null
 * until setAccount is called.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家族表实体
 */
public class JiaZuTable implements Serializable {

    private long   pid;          // 主键
    private long   ts;           // 时间戳
    private int    gxy;
    private int    gxb;
    private int    tnb;
    private int    ncz;
    private int    qw;
    /**
     * Not part of the JSON mapping; callers attach it separately through setAccount.
     */
    private String account;

    /**
     * Returns a new instance on every call, so changing the result never touches the JSONObject.
     * Whatever JsonUtils returns for a missing key is stored unchanged.
     */
    public static JiaZuTable getTableFromJson(JSONObject json) {
        JiaZuTable jiaZudb = new JiaZuTable();
        jiaZudb.setPid(JsonUtils.getLong(json, "pid"));
        jiaZudb.setTs(JsonUtils.getLong(json, "ts"));
        jiaZudb.setGxy(JsonUtils.getInt(json, "gxy"));
        jiaZudb.setGxb(JsonUtils.getInt(json, "gxb"));
        jiaZudb.setTnb(JsonUtils.getInt(json, "tnb"));
        jiaZudb.setNcz(JsonUtils.getInt(json, "ncz"));
        jiaZudb.setQw(JsonUtils.getInt(json, "qw"));

        return jiaZudb;
    }

    public String getAccount() {
        return account;
    }

    public int getGxb() {
        return gxb;
    }

    public int getGxy() {
        return gxy;
    }

    public int getNcz() {
        return ncz;
    }

    public long getPid() {
        return pid;
    }

    public int getQw() {
        return qw;
    }

    public int getTnb() {
        return tnb;
    }

    public long getTs() {
        return ts;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGxb(int gxb) {
        this.gxb = gxb;
    }

    public void setGxy(int gxy) {
        this.gxy = gxy;
    }

    public void setNcz(int ncz) {
        this.ncz = ncz;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setQw(int qw) {
        this.qw = qw;
    }

    public void setTnb(int tnb) {
        this.tnb = tnb;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

}
