/*
 * Builds blood-oxygen measurement beans from JSON, either one object at a time or from an array
 * into a LinkedList. The single-object factory reads each key through JsonUtils and copies it into
 * the bean's fields. Some keys are renamed or scaled on the way in. The array factory hands each
 * element to the single-object factory in array order.
 */
package com.draralor.vitaphone.bean.reportbeans;

import com.draralor.vitaphone.util.JsonUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Spo2Databean {
    private String category;
    private int deviceType;
    private long ets;
    private long fid;
    private int jsyl;
    private int kynl;
    private int pulse;
    private int tired;
    private String rtFile;
    private int saturation;
    private long sts;
    private long time;
    private String username;
    private int ylzs;

    /**
     * Returns null for a null or key-less object, so each list entry built from such an element is
     * null.
     */
    public static Spo2Databean createBeanFromJSONObject(JSONObject jsonObject) {
        if(jsonObject==null||jsonObject.length()==0) {
            return null;
        }
        String username = JsonUtils.getString(jsonObject,"username");
        int device = JsonUtils.getInt(jsonObject,"device");
        long sts = JsonUtils.getLong(jsonObject,"sts");
        // The "ts" key is stored as ets after being multiplied by 1000, while "sts" is stored
        // unchanged. For example, a ts of 1500 becomes an ets of 1500000.
        long ets = JsonUtils.getLong(jsonObject,"ts");
        // The "spo2" key fills the saturation field and the "device" key fills deviceType.
        int spo2 = JsonUtils.getInt(jsonObject,"spo2");
        int pulse = JsonUtils.getInt(jsonObject,"pulse");
        // The "tired" key is read into relax and stored through setRelax, which writes the tired
        // field.
        int relax = JsonUtils.getInt(jsonObject,"tired");
        int jsyl = JsonUtils.getInt(jsonObject, "jsyl");
        int kynl = JsonUtils.getInt(jsonObject,"kynl");
        // The "ylzs" key passes through the local yzys into the ylzs field.
        int yzys = JsonUtils.getInt(jsonObject,"ylzs");
        long time = JsonUtils.getLong(jsonObject,"time");
        String file = JsonUtils.getString(jsonObject,"rtFile");
        String category = JsonUtils.getString(jsonObject,"category");
        long fid = JsonUtils.getLong(jsonObject,"fid");
        Spo2Databean databean  = new Spo2Databean();
        databean.setFid(fid);
        databean.setCategory(category);
        databean.setDeviceType(device);
        databean.setEts(ets*1000);
        databean.setJsyl(jsyl);
        databean.setKynl(kynl);
        databean.setPulse(pulse);
        databean.setRelax(relax);
        databean.setSaturation(spo2);
        databean.setSts(sts);
        databean.setTime(time);
        databean.setUsername(username);
        databean.setYlzs(yzys);
        databean.setRtFile(file);
        return databean;
    }

    /**
     * Returns null for a null or empty array, and otherwise a LinkedList in array order.
     */
    public static LinkedList<Spo2Databean> createListFromJSONOArray(JSONArray jsonArray) {
        if(jsonArray==null||jsonArray.length()==0){
            return null;
        }

        LinkedList<Spo2Databean> list = new LinkedList<>();
        try{
            for(int i=0;i<jsonArray.length();i++){
                JSONObject logjason = jsonArray.getJSONObject(i);
                // Empty element objects add null entries, because the single factory returns null
                // for them.
                list.add(createBeanFromJSONObject(logjason));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getCategory() {
        return category;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getEts() {
        return ets;
    }

    public long getFid() {
        return fid;
    }

    public int getJsyl() {
        return jsyl;
    }

    public int getKynl() {
        return kynl;
    }

    public int getPulse() {
        return pulse;
    }

    /**
     * getRelax and setRelax are the only accessors for the tired field; no getTired or setTired
     * exists.
     */
    public int getRelax() {
        return tired;
    }

    public String getRtFile() {
        return rtFile;
    }

    public int getSaturation() {
        return saturation;
    }

    public long getSts() {
        return sts;
    }

    public long getTime() {
        return time;
    }

    public String getUsername() {
        return username;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    /**
     * Writes the tired field, matching what getRelax reads back.
     */
    public void setRelax(int relax) {
        this.tired = relax;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }
}
