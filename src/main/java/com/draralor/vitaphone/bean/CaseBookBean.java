/*
 * Holds one case book record parsed from a JSON array. createListFromJSONOArray walks the array
 * and hands each element to createFromJSONObject, which reads the fields through JsonUtils and
 * calls the full constructor. The url field is never filled by parsing; it can only be set
 * afterwards through setUrl. The other fields can also be changed through setters after
 * construction.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseBookBean implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = -2110637548434884237L;

    private int id;
    private String tag;
    private String filehash;
    private String location;
    private long ts;
    private String mime;
    private String time;

    private String url;

    public CaseBookBean() {
        super();
    }

    /**
     * The parameter order puts time before mime, unlike the field order, and createFromJSONObject
     * passes them in this order.
     */
    public CaseBookBean(int id, String tag, String filehash, String location, long ts, String time, String mime ) {
        super();
        this.id = id;
        this.tag = tag;
        this.filehash = filehash;
        this.location = location;
        this.ts = ts;
        this.mime = mime;
        this.time = time;
    }

    /**
     * Maps the keys id, tag, filehash, location, ts, mime and time one to one onto fields. The
     * values used for missing or mistyped keys depend on JsonUtils.
     */
    private static CaseBookBean createFromJSONObject(JSONObject json) {

        int id = JsonUtils.getInt(json, "id");
        String tag = JsonUtils.getString(json, "tag");
        String filehash = JsonUtils.getString(json, "filehash");
        String location = JsonUtils.getString(json, "location");
        long ts = JsonUtils.getLong(json, "ts");
        String mime = JsonUtils.getString(json, "mime");
        String time = JsonUtils.getString(json, "time");

        return new CaseBookBean(id, tag, filehash, location, ts, time, mime);
    }

    public static LinkedList<CaseBookBean> createListFromJSONOArray(JSONArray jsonArray) {
        // A null or empty array yields null rather than an empty list, so callers must check for
        // null.
        if (jsonArray != null && jsonArray.length() != 0) {
            LinkedList<CaseBookBean> applications = new LinkedList<CaseBookBean>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    applications.add(createFromJSONObject(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return applications;
        }
        return null;
    }

    public String getFilehash() {
        return filehash;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getMime() {
        return mime;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public long getTs() {
        return ts;
    }

    public String getUrl() {
        return url;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CaseBookBean [id=" + id + ", tag=" + tag + ", filehash=" + filehash + ", location=" + location + ", ts=" + ts + ", mime=" + mime + ", url=" + url + "]";
    }
}
