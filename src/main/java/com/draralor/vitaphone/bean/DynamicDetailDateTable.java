/*
 * Stores dynamic blood-pressure readings as rows of an ActiveAndroid table and offers static
 * helpers around them. createReport turns a JSON array into unsaved row objects through
 * createBean. The query helpers read stored rows by measurement number, and deleteTable marks rows
 * as deleted instead of removing them. The isdelete column is the shared flag: 0 by default and 1
 * for rows deleteTable has marked, which the isdelete-filtered queries rely on.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 动态血压数据
 */
@Table(name = "DynamicDetailDateTable")
public class DynamicDetailDateTable extends Model implements Serializable {
    /**
     * deleteTable writes this soft-delete flag; new objects start at 0, the value
     * findItemDataByCount(String) looks for.
     */
    @Column(name = "isdelete")
    private int isdelete;
    @Column(name = "meaNumber")
    private String meaNumber;
    @Column(name = "userPid")
    private String userPid;
    @Column(name = "sts")
    private long sts;  //起始点时间
    @Column(name = "ets")
    private long ets;  //结束点时间
    @Column(name = "sys")
    private int sys;  //收缩压
    @Column(name = "dia")
    private int dia;  //舒张压
    @Column(name = "hr")
    private int hr;  //心率
    @Column(name = "ap")
    private int ap;  //动脉压
    @Column(name = "filename")
    private String filename;



    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public String getMeaNumber() {
        return meaNumber;
    }

    public void setMeaNumber(String meaNumber) {
        this.meaNumber = meaNumber;
    }

    public String getUserPid() {
        return userPid;
    }

    public void setUserPid(String userPid) {
        this.userPid = userPid;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getEts() {
        return ets;
    }

    public void setEts(long ets) {
        this.ets = ets;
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

    public int getAp() {
        return ap;
    }

    public void setAp(int ap) {
        this.ap = ap;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DynamicDetailDateTable() {
    }

    /**
     * Sets only the three readings; identifiers, times and ap stay at 0 or null.
     */
    public DynamicDetailDateTable(int sys, int dia, int hr) {
        super();
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
    }

    public DynamicDetailDateTable(
            String userPid, String meaNumber, long sts,
            long ets, int sys, int dia, int hr, int ap,String filename
    ) {
        super();

        this.userPid = userPid;
        this.meaNumber = meaNumber;
        this.sts = sts;
        this.ets = ets;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.ap = ap;
        this.filename=filename;
    }

    /**
     * For a null object it still returns a row with every field at its default. Only sts, sys,
     * dia, hr and ap are read from JSON, so the caller must set userPid, meaNumber, ets and
     * filename before the row can be found by the meaNumber queries.
     */
    private static DynamicDetailDateTable createBean(JSONObject object) {
        DynamicDetailDateTable table = new DynamicDetailDateTable();
        if (object != null) {
            long sts = JsonUtils.getLong(object, "sts");
            int sys = JsonUtils.getInt(object, "sys");
            int dia = JsonUtils.getInt(object, "dia");
            int hr = JsonUtils.getInt(object, "hr");
            int ap = JsonUtils.getInt(object, "ap");
            table.setSts(sts);
            table.setSys(sys);
            table.setDia(dia);
            table.setHr(hr);
            table.setAp(ap);
        }
        return table;
    }

    public static List<DynamicDetailDateTable> createReport(JSONArray array) {
        List<DynamicDetailDateTable> ecgReportList = new ArrayList<>();
        // Null input gives an empty list, never null.
        if (array == null) {
            return ecgReportList;
        }
        for (int i = 0; i < array.length(); i++) {
            // The try sits inside the loop, so an element that is not a JSON object is logged and
            // skipped while later elements are still read; [ok, bad, ok] gives two rows.
            try {
                JSONObject object = array.getJSONObject(i);
                DynamicDetailDateTable mTable = createBean(object);
                ecgReportList.add(mTable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ecgReportList;
    }

    public static long getLastTime(String meaNumber){
        // Takes the row with the largest sts for this measurement, deleted or not, by sorting in
        // descending order with a limit of 1, and returns 0 when no row matches.
        List<DynamicDetailDateTable> tableList = new Select().
                from(DynamicDetailDateTable.class).
                where("meaNumber = ?", meaNumber).orderBy("sts desc").limit(1).execute();
        if (tableList != null && tableList.size() > 0) {
            return tableList.get(0).getSts();
        }
        return 0;
    }

    /**
     * 查询此次测量总的数据量
     */
    public static List<DynamicDetailDateTable> findItemDataByCount(String meaNumber) {
        // Returns only rows whose isdelete is 0; the two-argument overload applies no isdelete
        // filter.
        return new Select().
                from(DynamicDetailDateTable.class).
                where("meaNumber = ? and isdelete =?", meaNumber, 0).execute();
    }

    /**
     * 查询此次测量总的数据量
     */
    public static List<DynamicDetailDateTable> findItemDataByCount(String pid, String meaNumber) {
        return new Select().
                from(DynamicDetailDateTable.class).
                where("userPid = ? and meaNumber = ?", pid,meaNumber).execute();
    }

    /**
     * Counterpart of findItemDataByCount(String) that returns only the rows marked deleted.
     */
    public static List<DynamicDetailDateTable> findItemDeleteDataByCount(String meaNumber) {
        return new Select().
                from(DynamicDetailDateTable.class).
                where("meaNumber = ? and isdelete =?", meaNumber, 1).execute();
    }

    public static void deleteTable(DynamicDetailDateTable table) {
        // Matches on meaNumber and sts rather than the row id, so every stored row that shares
        // both values is flagged, and the passed object's own isdelete field stays unchanged in
        // memory.
        new Update(DynamicDetailDateTable.class).
                set("isdelete = ?", 1).
                where("meaNumber = ? and sts = ?", table.getMeaNumber(), table.getSts()).execute();
    }
}
