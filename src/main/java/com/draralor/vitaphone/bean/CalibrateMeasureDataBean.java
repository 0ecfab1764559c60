/*
 * Holds one blood-pressure reading as an ActiveAndroid row in the CalibrateMeasureDataBeans table:
 * systolic, diastolic, timestamp, tag, operation type, device, ptt0 and owner pid. Readings arrive
 * through createBeanFromJson or createListFromJsonarray, which turn JSON objects into unsaved
 * beans. insert then stores a bean only if no row with the same Pid, Time and Bptag exists, and
 * findAll and delete query by Pid. newPtt0 has no @Column, so it lives only in memory and is not
 * restored when rows are read back.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.draralor.vitaphone.util.JsonUtils;
import com.bravitec.app.support.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "CalibrateMeasureDataBeans")
public class CalibrateMeasureDataBean extends Model {
    /**
     * The column is named "Dys" while the field is dia, so hand-written queries must use "Dys".
     */
    @Column(name = "Sys")
    private int sys = 0;
    @Column(name = "Dys")
    private int dia = 0;
    @Column(name = "Time")
    private long time;
    @Column(name = "Bptag")
    private String bptag;
    @Column(name = "Bptype")
    private int bptype;
    @Column(name = "Device")
    private int device;
    @Column(name = "Ptt0")
    private int ptt0 = 0;
    @Column(name = "Pid")
    private long pid;

    private int newPtt0 ;

    private String filePath;

    /**
     * 测量方式 0：测量
     */
    public static final int BPTYPE_MEASURE = 0;
    /**
     * 测量方式 1：校准
     */
    public static final int BPTYPE_CALIBRATE = 1;
    /**
     * 测量方式 2：对比
     */
    public static final int BPTYPE_CONTRAST = 2;

    public CalibrateMeasureDataBean(){

    }

    public CalibrateMeasureDataBean(int sys, int dia, long time, String bptag, int bptype, int device, int ptt0, long pid) {
        super();
        this.sys = sys;
        this.dia = dia;
        this.time = time;
        this.bptag = bptag;
        this.bptype = bptype;
        this.device = device;
        this.ptt0 = ptt0;
        this.pid = pid;
    }

    @Override
    public String toString() {
        return "CalibrateMeasureDataBean [sys=" + sys + ", dia=" + dia + ", time=" + time + ", bptag=" + bptag + ", bptype=" + bptype + ", device=" + device + ", ptt0="
                + ptt0 + ", pid=" + pid + ", newPtt0=" + newPtt0 + "]";
    }


    public static void insert(CalibrateMeasureDataBean bean) {
        // The duplicate check keys on Pid, Time and Bptag together; e.g. two readings with the
        // same pid and time but tags "a" and "b" are both stored.
        int count = new Select().from(CalibrateMeasureDataBean.class).where("Pid=?", bean.getPid()).and("Time = ?", bean.getTime()).and("Bptag = ?", bean.getBptag()).count();
        Logger.info("CalibrateMeasureDataBean", "count：" + count);
        // save() runs only when no matching row was counted, so calling insert twice with the same
        // bean leaves a single row.
        if (count <= 0) {
            bean.save();
        }
    }

    public static void delete(CalibrateMeasureDataBean bean) {
        if (bean == null) {
            return;
        }
        // Matches on Pid and Time only, so every row sharing that pid and time is removed,
        // whatever its Bptag.
        new Delete().from(CalibrateMeasureDataBean.class).where("Pid = ?", bean.getPid()).and("Time = ?", bean.getTime()).execute();
    }

    public static List<CalibrateMeasureDataBean> findAll(long pid) {
        // Rows come back oldest first, ordered by Time.
        List<CalibrateMeasureDataBean> list = new Select().from(CalibrateMeasureDataBean.class).where("Pid=?", pid).orderBy("Time asc").execute();
        // An empty result is turned into null, so callers must check for null rather than for an
        // empty list.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list;
    }

    /**
     * 创建一个CalibrateMeasureDataBean对象，从指定JSONObject实例中获取数据
     *
     * @param obj 数据存放的JSONObject实例
     * @return 返回新创建的CalibrateMeasureDataBean对象，如果输入参数为空则返回空对象
     */
    public static CalibrateMeasureDataBean createBeanFromJson(JSONObject obj) {
        CalibrateMeasureDataBean bean = null;
        // A null object yields null, not an empty bean.
        if (obj == null) {
            return bean;
        }

        // The numeric readings fall back to 0 when their key is absent; time and bptag use the
        // JsonUtils overloads that take no default.
        long time = JsonUtils.getLong(obj, "ts");//时间
        int sys = JsonUtils.getInt(obj, "sys", 0);//收缩压
        int dia = JsonUtils.getInt(obj, "dia", 0);//舒张压
        int device = JsonUtils.getInt(obj, "device", 0);
        int bptype = JsonUtils.getInt(obj, "bptype", 0);
        String bptag = JsonUtils.getString(obj, "bptag");
        // The ptt0 value is read from the key "ppt0".
        int ptt0 = JsonUtils.getInt(obj, "ppt0", 0);
        // pid is read as an int and widened to long by the constructor parameter.
        int pid = JsonUtils.getInt(obj, "pid", 0);

        // The bean is built but not saved; storing it is left to insert.
        bean = new CalibrateMeasureDataBean(sys, dia, time, bptag, bptype, device, ptt0, pid);

        return bean;
    }

    /**
     * 将JSONArray中的数据转换为CalibrateMeasureDataBean列表
     */
    public static List<CalibrateMeasureDataBean> createListFromJsonarray(JSONArray objAry) {
        // A null or empty array yields null rather than an empty list.
        if (objAry == null || objAry.length() == 0) {
            return null;
        }

        List<CalibrateMeasureDataBean> list = new ArrayList<CalibrateMeasureDataBean>();

        // Any exception, such as an element that is not a JSONObject, ends the loop silently. The
        // beans parsed so far are still returned, so the list can be shorter than the array.
        try {
            for (int i = 0; i < objAry.length(); ++i) {
                list.add(createBeanFromJson(objAry.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
        return list;
    }

    public String getBptag() {
        return bptag;
    }

    public int getBptype() {
        return bptype;
    }

    public int getDevice() {
        return device;
    }

    public int getDia() {
        return dia;
    }

    public int getNewPtt0() {
        return newPtt0;
    }

    public long getPid() {
        return pid;
    }

    public int getPtt0() {
        return ptt0;
    }

    public int getSys() {
        return sys;
    }

    public long getTime() {
        return time;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setBptype(int bptype) {
        this.bptype = bptype;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setNewPtt0(int newPtt0) {
        this.newPtt0 = newPtt0;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPtt0(int ptt0) {
        this.ptt0 = ptt0;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
