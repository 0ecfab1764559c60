/*
 * Turns a JSON array of friend entries into NewFriendBean objects and then serves them as plain
 * mutable fields. createFromJSONArray walks the array in index order and hands each element to
 * createFromJSONObject, which reads each key through JsonUtils and copies the values in with the
 * setters. The bean is Serializable, and its toString prints every field.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendBean implements Serializable {

    private String account;
    private String surname;
    private String firstname;
    private String icode;
    private String relation;
    private int roldId;
    private long ts;
    private int pid;
    private int state;

    /**
     * A null array returns null, not an empty list; otherwise the list is created before parsing,
     * so an array whose first element fails still yields an empty list.
     */
    public static List<NewFriendBean> createFromJSONArray(JSONArray jsonArray) {
        List<NewFriendBean> dataList = null;
        if (jsonArray == null) {
            return dataList;
        } else {
            dataList = new ArrayList<NewFriendBean>();
            try {
                // getJSONObject throws when an element is not a JSON object, which ends the loop
                // at that index, so every element after a bad one is dropped as well.
                for (int i = 0; i < jsonArray.length(); i++) {
                    dataList.add(createFromJSONObject(jsonArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                // 解析出错时保留已解析的条目
            }
            return dataList;
        }
    }

    /**
     * A null object still yields a bean with every field at its default (null strings, zero
     * numbers), so this path never puts a null entry into the list.
     */
    private static NewFriendBean createFromJSONObject(JSONObject jsonObject) {
        NewFriendBean data = new NewFriendBean();
        if (jsonObject != null) {
            String icode = JsonUtils.getString(jsonObject, "icode");
            // JSON keys differ from field names here: username fills account and status fills
            // state, while roldId is read under the same spelling as its field.
            String account = JsonUtils.getString(jsonObject, "username");
            String relation = JsonUtils.getString(jsonObject, "relation");
            String surname = JsonUtils.getString(jsonObject, "surname");
            String firstname = JsonUtils.getString(jsonObject, "firstname");
            int state = JsonUtils.getInt(jsonObject, "status");
            long timeStamp = JsonUtils.getLong(jsonObject, "ts");
            int pid = JsonUtils.getInt(jsonObject, "pid");
            int roldid = JsonUtils.getInt(jsonObject, "roldId");

            data.setAccount(account);
            data.setFirstname(firstname);
            data.setIcode(icode);
            data.setState(state);
            data.setSurname(surname);
            data.setTs(timeStamp);
            data.setPid(pid);
            data.setRelation(relation);
            data.setRoldId(roldid);
        }
        return data;
    }

    public String getAccount() {
        return account;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getIcode() {
        return icode;
    }

    public int getPid() {
        return pid;
    }

    public String getRelation() {
        return relation;
    }

    public int getRoldId() {
        return roldId;
    }

    public int getState() {
        return state;
    }

    public String getSurname() {
        return surname;
    }

    public long getTs() {
        return ts;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRoldId(int roldId) {
        this.roldId = roldId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // All nine fields appear; roldId is printed inside quotes even though it is an int.
        return "NewFriendBean{" + "account='" + account + '\'' + ", icode='" + icode + '\'' + ", surname='" + surname
                + '\'' + ", firstname='" + firstname + '\'' + ", relation='" + relation + '\'' + ", roldId='" + roldId
                + '\'' + ", ts=" + ts + ", pid=" + pid + ", state=" + state + '}';
    }

}
