/*
 * Turns one JSON object holding up to four nested objects, keyed "ecg", "hr", "hrv" and "nibp",
 * into a bean with one nested value holder per key. The static factory is the entry point. For
 * each key it reads the nested object through JsonUtils, copies that object's keys into a fresh
 * holder with setters, and attaches the holder to the bean. A caller therefore gets either null or
 * a bean whose four sections are each present or null on their own. The holders are plain mutable
 * containers. Nothing validates their values or links them to each other, and the parent bean only
 * keeps references to them.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class NibpHrvEcgHrJasonBean {
    /**
     * Each of these four sections is null whenever the factory found no nested object under its
     * key.
     */
    private Ecg ecg;
    private Hr hr;
    private Hrv hrv;
    private Nibp nibp;

    /**
     * Returns null, not an empty bean, when the input is null or has no keys, so callers must
     * null-check the result. Otherwise each section is filled or left null independently. For
     * example, a payload holding only "nibp" gives a bean whose getNibp() is set while getEcg(),
     * getHr() and getHrv() return null.
     */
    public static NibpHrvEcgHrJasonBean createBeanFromJSONObject(JSONObject jsonObject) {
        if(jsonObject==null||jsonObject.length()==0) {
            return null;
        }

        NibpHrvEcgHrJasonBean jasonBean = new NibpHrvEcgHrJasonBean();
        // Reads sts and ets as long and the other eleven ecg keys as int, using the same key names
        // as the Ecg fields they fill.
        JSONObject ecgjson = JsonUtils.getJsonObject(jsonObject,"ecg");
        if(ecgjson!=null) {
            long sts = JsonUtils.getLong(ecgjson,"sts");
            long ets = JsonUtils.getLong(ecgjson,"ets");
            int xdgs = JsonUtils.getInt(ecgjson,"xdgs");
            int xdgh = JsonUtils.getInt(ecgjson,"xdgh");
            int dxxl = JsonUtils.getInt(ecgjson,"dxxl");
            int xlbq = JsonUtils.getInt(ecgjson,"xlbq");
            int pid = JsonUtils.getInt(ecgjson,"pid");
            int id = JsonUtils.getInt(ecgjson,"id");
            // This "hr" is a key inside the ecg object and is separate from the top-level "hr"
            // section parsed below.
            int hr = JsonUtils.getInt(ecgjson,"hr");
            int minhr = JsonUtils.getInt(ecgjson,"minhr");
            int maxhr = JsonUtils.getInt(ecgjson,"maxhr");
            int device = JsonUtils.getInt(ecgjson,"device");
            int isnormal = JsonUtils.getInt(ecgjson,"isnormal");
            // Setter order does not matter here because each setter writes exactly one independent
            // field.
            Ecg ecg = new Ecg();
            ecg.setSts(sts);
            ecg.setEts(ets);
            ecg.setXdgh(xdgh);
            ecg.setXdgs(xdgs);
            ecg.setDxxl(dxxl);
            ecg.setXlbq(xlbq);
            ecg.setPid(pid);
            ecg.setId(id);
            ecg.setHr(hr);
            ecg.setDevice(device);
            ecg.setIsnormal(isnormal);
            ecg.setMinhr(minhr);
            ecg.setMaxhr(maxhr);
            jasonBean.setEcg(ecg);
        }else {
            // Sets the section to null explicitly when it is absent, so the absent case is visible
            // here rather than relying on the field default.
            jasonBean.setEcg(null);
        }

        JSONObject hrjson = JsonUtils.getJsonObject(jsonObject,"hr");
        if(hrjson!=null) {
            // The nested hr object has its own "hr" key, so the value comes from jsonObject.hr.hr,
            // not from the top-level key.
            int hr = JsonUtils.getInt(hrjson,"hr");
            // category is the only String value read across all four sections; every other value
            // is an int or a long.
            String category = JsonUtils.getString(hrjson,"category");
            long ts = JsonUtils.getLong(hrjson,"ts");
            Hr hrBean = new Hr();
            hrBean.setCategory(category);
            hrBean.setHr(hr);
            hrBean.setTs(ts);
            jasonBean.setHr(hrBean);
        }else {
            jasonBean.setHr(null);
        }

        JSONObject hrvjson = JsonUtils.getJsonObject(jsonObject,"hrv");
        if(hrvjson!=null) {
            // Like ecg, hrv reads an sts/ets pair as long, then seven int keys.
            long sts = JsonUtils.getLong(hrvjson,"sts");
            long ets = JsonUtils.getLong(hrvjson,"ets");
            int ylzs = JsonUtils.getInt(hrvjson,"ylzs");
            int tired = JsonUtils.getInt(hrvjson,"tired");
            int jsyl = JsonUtils.getInt(hrvjson,"jsyl");
            int kynl = JsonUtils.getInt(hrvjson,"kynl");
            int device = JsonUtils.getInt(hrvjson,"device");
            int pid = JsonUtils.getInt(hrvjson,"pid");
            int id = JsonUtils.getInt(hrvjson,"id");
            Hrv hrv = new Hrv();
            hrv.setDevice(device);
            hrv.setEts(ets);
            hrv.setId(id);
            hrv.setJsyl(jsyl);
            hrv.setKynl(kynl);
            hrv.setPid(pid);
            hrv.setSts(sts);
            hrv.setTired(tired);
            hrv.setYlzs(ylzs);
            jasonBean.setHrv(hrv);
        }else {
            jasonBean.setHrv(null);
        }

        // The nibp section has a single long ts instead of an sts/ets pair, plus the sys and dia
        // ints.
        JSONObject nibpjson = JsonUtils.getJsonObject(jsonObject,"nibp");
        if(nibpjson!=null) {
            int pid = JsonUtils.getInt(nibpjson,"pid");
            int id = JsonUtils.getInt(nibpjson,"id");
            int sys = JsonUtils.getInt(nibpjson,"sys");
            int dia = JsonUtils.getInt(nibpjson,"dia");
            int device = JsonUtils.getInt(nibpjson,"device");
            long ts = JsonUtils.getLong(nibpjson,"ts");
            Nibp nibp = new Nibp();
            nibp.setDevice(device);
            nibp.setDia(dia);
            nibp.setId(id);
            nibp.setPid(pid);
            nibp.setSys(sys);
            nibp.setTs(ts);
            jasonBean.setNibp(nibp);
        }else {
            jasonBean.setNibp(null);
        }
        // The bean is never null at this point, even when all four sections are absent. For
        // example, {"other":1} passes the length check and returns a bean with four null sections.
        return jasonBean;
    }

    public Ecg getEcg() {
        return ecg;
    }

    public Hr getHr() {
        return hr;
    }

    public Hrv getHrv() {
        return hrv;
    }

    public Nibp getNibp() {
        return nibp;
    }

    public void setEcg(Ecg ecg) {
        this.ecg = ecg;
    }

    public void setHr(Hr hr) {
        this.hr = hr;
    }

    public void setHrv(Hrv hrv) {
        this.hrv = hrv;
    }

    public void setNibp(Nibp nibp) {
        this.nibp = nibp;
    }

    /**
     * Holds the values copied from the "ecg" object. sts and ets are long, every other field is an
     * int, and no setter checks ranges.
     */
    public static class Ecg {
        private int device;
        private int dxxl;
        private long ets;
        private int hr;
        private int id;
        private int isnormal;
        private int maxhr;
        private int minhr;
        private int pid;
        private long sts;
        private int xdgh;
        private int xdgs;
        private int xlbq;

        public int getDevice() {
            return device;
        }

        public int getDxxl() {
            return dxxl;
        }

        public long getEts() {
            return ets;
        }

        public int getHr() {
            return hr;
        }

        public int getId() {
            return id;
        }

        public int getIsnormal() {
            return isnormal;
        }

        public int getMaxhr() {
            return maxhr;
        }

        public int getMinhr() {
            return minhr;
        }

        public int getPid() {
            return pid;
        }

        public long getSts() {
            return sts;
        }

        public int getXdgh() {
            return xdgh;
        }

        public int getXdgs() {
            return xdgs;
        }

        public int getXlbq() {
            return xlbq;
        }

        public void setDevice(int device) {
            this.device = device;
        }

        public void setDxxl(int dxxl) {
            this.dxxl = dxxl;
        }

        public void setEts(long ets) {
            this.ets = ets;
        }

        public void setHr(int hr) {
            this.hr = hr;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsnormal(int isnormal) {
            this.isnormal = isnormal;
        }

        public void setMaxhr(int maxhr) {
            this.maxhr = maxhr;
        }

        public void setMinhr(int minhr) {
            this.minhr = minhr;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setSts(long sts) {
            this.sts = sts;
        }

        public void setXdgh(int xdgh) {
            this.xdgh = xdgh;
        }

        public void setXdgs(int xdgs) {
            this.xdgs = xdgs;
        }

        public void setXlbq(int xlbq) {
            this.xlbq = xlbq;
        }
    }

    /**
     * Holds the values copied from the nested "hr" object: a category string, an int hr and a long
     * ts.
     */
    public static class Hr {
        private String category;
        private int hr;
        private long ts;

        public String getCategory() {
            return category;
        }

        public int getHr() {
            return hr;
        }

        public long getTs() {
            return ts;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setHr(int hr) {
            this.hr = hr;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }

    /**
     * Holds the values copied from the "nibp" object: sys and dia ints alongside pid, id, device
     * and a long ts.
     */
    public static class Nibp {
        private int device;
        private int dia;
        private int id;
        private int pid;
        private int sys;
        private long ts;

        public int getDevice() {
            return device;
        }

        public int getDia() {
            return dia;
        }

        public int getId() {
            return id;
        }

        public int getPid() {
            return pid;
        }

        public int getSys() {
            return sys;
        }

        public long getTs() {
            return ts;
        }

        public void setDevice(int device) {
            this.device = device;
        }

        public void setDia(int dia) {
            this.dia = dia;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setSys(int sys) {
            this.sys = sys;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }

    /**
     * Holds the values copied from the "hrv" object: an sts/ets long pair and seven int fields.
     */
    public static class Hrv {
        private int device;
        private long ets;
        private int id;
        private int jsyl;
        private int kynl;
        private int pid;
        private long sts;
        private int tired;
        private int ylzs;

        public int getDevice() {
            return device;
        }

        public long getEts() {
            return ets;
        }

        public int getId() {
            return id;
        }

        public int getJsyl() {
            return jsyl;
        }

        public int getKynl() {
            return kynl;
        }

        public int getPid() {
            return pid;
        }

        public long getSts() {
            return sts;
        }

        public int getTired() {
            return tired;
        }

        public int getYlzs() {
            return ylzs;
        }

        public void setDevice(int device) {
            this.device = device;
        }

        public void setEts(long ets) {
            this.ets = ets;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setJsyl(int jsyl) {
            this.jsyl = jsyl;
        }

        public void setKynl(int kynl) {
            this.kynl = kynl;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setSts(long sts) {
            this.sts = sts;
        }

        public void setTired(int tired) {
            this.tired = tired;
        }

        public void setYlzs(int ylzs) {
            this.ylzs = ylzs;
        }
    }
}
