/*
 * Represents one measurement with start and end times as Calendar objects, readings kept partly as
 * strings and partly as ints, and an abnormal flag. createFromJSONObject parses a JSONObject into
 * a new bean, turning millisecond values into Calendars and setting the abnormal flag from the
 * "abitems" key. Each call also bumps the public static counters. These counters are shared by
 * every instance and this class never resets them, so they keep a running tally of all records
 * parsed so far in the process.
 */
package com.draralor.vitaphone.bean;

import android.text.TextUtils;
import com.draralor.vitaphone.util.JsonUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class MeasureDataBean {

	    private static final long serialVersionUID = 1L;

	    /**
	     * Count of beans built by createFromJSONObject whose "abitems" was non-empty.
	     */
	    public static int         abnormals        = 0;

	    /**
	     * Count of beans built by createFromJSONObject whose "abitems" was null or empty.
	     */
	    public static int         normal           = 0;

	    /**
	     * Goes up once per createFromJSONObject call, so it equals abnormals plus normal as long
	     * as only that method changes the three counters.
	     */
	    public static int         total            = 0;

	    private String            username;

	    /**
	     * Start time; createFromJSONObject takes it from "ts" when that is non-zero, otherwise
	     * from "sts".
	     */
	    private Calendar          sts;

	    private Calendar          ets;

	    private int               hage;

	    private int               relax;

	    private String            category;

	    private String            sys;

	    private String            dia;

	    private String            saturation;

	    private String            pulse;

	    /**
	     * Set only by the full constructor or setHeartrate; createFromJSONObject leaves it null.
	     */
	    private String            heartrate;

	    private int               temp;

	    /**
	     * Changed only through setSource; neither constructor nor the factory sets it.
	     */
	    private String            source;

	    private boolean           abnormal;

	    public MeasureDataBean() {

	    }

	    /**
	     * Stores the given values directly and, unlike createFromJSONObject, leaves the static
	     * counters untouched.
	     */
	    public MeasureDataBean(String username, Calendar sts, Calendar ets, String category, int hage, int relax,
	                           String sys, String dia, String saturation, String pulse, String heartrate, int temp,
	                           boolean abnormal) {
	        super();
	        this.username = username;
	        this.setSts(sts);
	        this.setEts(ets);
	        this.category = category;
	        this.hage = hage;
	        this.relax = relax;
	        this.sys = sys;
	        this.dia = dia;
	        this.saturation = saturation;
	        this.pulse = pulse;
	        this.heartrate = heartrate;
	        this.temp = temp;
	        this.abnormal = abnormal;
	    }

	    public static MeasureDataBean createFromJSONObject(JSONObject obj) {

	        String username = JsonUtils.getString(obj, "username");
	        long ts = JsonUtils.getLong(obj, "sts");
	        // A non-zero "ts" overrides "sts". With sts 1000 and ts 0 the start is 1000 ms; with
	        // ts 2000 it becomes 2000 ms.
	        long ts2 = JsonUtils.getLong(obj, "ts");
	        if (ts2 != 0L) {
	            ts = ts2;
	        }
	        long tse = JsonUtils.getLong(obj, "ets");
	        int hage = JsonUtils.getInt(obj, "hage");
	        int relax = JsonUtils.getInt(obj, "relax");
	        String category = JsonUtils.getString(obj, "category");
	        String saturation = JsonUtils.getString(obj, "saturation");
	        String pulse = JsonUtils.getString(obj, "pulse");
	        String sys = JsonUtils.getString(obj, "sys");
	        String dia = JsonUtils.getString(obj, "dia");
	        int temp = JsonUtils.getInt(obj, "temp");
	        String abitems = JsonUtils.getString(obj, "abitems");

	        MeasureDataBean measureDataBean = new MeasureDataBean();
	        measureDataBean.setUsername(username);
	        // Calendar.getInstance uses the default time zone and locale, and setTimeInMillis then
	        // replaces its current time. A read value of 0 gives the epoch instant rather than an
	        // empty time.
	        Calendar sts = Calendar.getInstance();
	        sts.setTimeInMillis(ts);
	        Calendar ets = Calendar.getInstance();
	        ets.setTimeInMillis(tse);
	        measureDataBean.setSts(sts);
	        measureDataBean.setEts(ets);
	        measureDataBean.setHage(hage);
	        measureDataBean.setRelax(relax);
	        measureDataBean.setCategory(category);
	        measureDataBean.setSaturation(saturation);
	        measureDataBean.setPulse(pulse);
	        measureDataBean.setSys(sys);
	        measureDataBean.setDia(dia);
	        measureDataBean.setTemp(temp);
	        System.out.println("abitems=====================" + abitems);
	        // TextUtils.isEmpty is true for null or a zero-length string, so any content at all,
	        // even a single space, marks the bean abnormal.
	        if (!TextUtils.isEmpty(abitems)) {
	            measureDataBean.setAbnormal(true);
	            abnormals++;
	        } else {
	            normal++;
	            measureDataBean.setAbnormal(false);
	        }
	        // Runs after both branches, so every parsed record counts once toward total.
	        total++;

	        return measureDataBean;
	    }

	    public String getCategory() {
	        return category;
	    }

	    public String getDia() {
	        return dia;
	    }

	    public Calendar getEts() {
	        return ets;
	    }

	    public int getHage() {
	        return hage;
	    }

	    public String getHeartrate() {
	        return heartrate;
	    }

	    public String getPulse() {
	        return pulse;
	    }

	    public int getRelax() {
	        return relax;
	    }

	    public String getSaturation() {
	        return saturation;
	    }

	    public String getSource() {
	        return source;
	    }

	    public Calendar getSts() {
	        return sts;
	    }

	    public String getSys() {
	        return sys;
	    }

	    public int getTemp() {
	        return temp;
	    }

	    public String getUsername() {
	        return username;
	    }

	    public boolean isAbnormal() {
	        return abnormal;
	    }

	    public void setAbnormal(boolean abnormal) {
	        this.abnormal = abnormal;
	    }

	    public void setCategory(String category) {
	        this.category = category;
	    }

	    public void setDia(String dia) {
	        this.dia = dia;
	    }

	    /**
	     * Keeps the caller's Calendar reference, so later changes to that object show up through
	     * getEts; setSts behaves the same way for getSts.
	     */
	    public void setEts(Calendar ets) {
	        this.ets = ets;
	    }

	    public void setHage(int hage) {
	        this.hage = hage;
	    }

	    public void setHeartrate(String heartrate) {
	        this.heartrate = heartrate;
	    }

	    public void setPulse(String pulse) {
	        this.pulse = pulse;
	    }

	    public void setRelax(int relax) {
	        this.relax = relax;
	    }

	    public void setSaturation(String saturation) {
	        this.saturation = saturation;
	    }

	    public void setSource(String source) {
	        this.source = source;
	    }

	    public void setSts(Calendar sts) {
	        this.sts = sts;
	    }

	    public void setSys(String sys) {
	        this.sys = sys;
	    }

	    public void setTemp(int temp) {
	        this.temp = temp;
	    }

	    public void setUsername(String username) {
	        this.username = username;
	    }

	}
