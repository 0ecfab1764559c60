/*
 * Holds one user's profile in memory; it implements Serializable and is not a database model.
 * createFromJSONObject fills the profile from a JSON object, and cleanUserInfo resets most of it.
 * The two methods cover different field sets. Fields that neither method writes, such as deviceId,
 * imgurl, ofname and password, change only through their setters.
 */
package com.draralor.vitaphone.bean;

import android.text.TextUtils;

import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Filled from the JSON key loginname, not from a key named account.
     */
    private String account;
    private String address;
    private long aid;
    private long birthdate;
    private String bloodtype;
    private String deviceId;
    private String email;
    private int estatus;
    private String firstname;
    private long haid;
    private String height;
    private String imgurl;
    private String location;
    private String ofname;
    private String password;
    private String phone;
    private long pid;
    private String sex;
    private String surname;
    /**
     * Not read from JSON; only setUid and cleanUserInfo change it.
     */
    private int uid;
    private String updatets;
    private String weight;

    /**
     * Resets most fields to empty strings or 0, but leaves location, haid, deviceId, imgurl,
     * ofname and password as they were.
     */
    public void cleanUserInfo() {
        this.surname = "";
        this.firstname = "";
        this.account = "";
        this.address = "";
        this.bloodtype = "";
        this.birthdate = 0;
        this.sex = "";
        this.weight = "";
        this.height = "";
        this.phone = "";
        this.email = "";
        this.uid = 0;
        this.pid = 0;
        this.aid = 0;
        this.estatus = 0;
        this.updatets = "";
    }

    /**
     * Overwrites the profile fields from JSON. The keys differ from the field names for account
     * (loginname) and phone (contactinfo). uid, updatets, deviceId, imgurl, ofname and password
     * are not read, so they keep their earlier values.
     */
    public void createFromJSONObject(JSONObject jsonObject) {
        this.surname = JsonUtils.getString(jsonObject, "surname");
        this.firstname = JsonUtils.getString(jsonObject, "firstname");
        this.account = JsonUtils.getString(jsonObject, "loginname");
        this.location = JsonUtils.getString(jsonObject, "location");
        this.address = JsonUtils.getString(jsonObject, "address");
        this.bloodtype = JsonUtils.getString(jsonObject, "bloodtype");
        this.birthdate = JsonUtils.getLong(jsonObject, "birthdate");
        this.sex = JsonUtils.getString(jsonObject, "sex");
        this.weight = JsonUtils.getString(jsonObject, "weight");
        this.height = JsonUtils.getString(jsonObject, "height");
        this.phone = JsonUtils.getString(jsonObject, "contactinfo");
        this.email = JsonUtils.getString(jsonObject, "email");
        this.pid = JsonUtils.getLong(jsonObject, "pid");
        this.aid = JsonUtils.getLong(jsonObject, "aid");
        this.estatus = JsonUtils.getInt(jsonObject, "estatus");
        this.haid = JsonUtils.getLong(jsonObject, "haid");
        // The phone key is only a fallback. It is used when contactinfo gave nothing and the value
        // passes NetworkUtils.isMobileNumber.
        String phones = JsonUtils.getString(jsonObject, "phone");
        // 如果phone字段，不是电话号码，暂不处理
        if (TextUtils.isEmpty(phone) && NetworkUtils.isMobileNumber(phones)) {
            // Relies on running after the contactinfo assignment above, because the test reads the
            // phone field that line set; TextUtils.isEmpty counts both null and "" as empty.
            // Example: contactinfo gives "" and the phone key holds a number that NetworkUtils
            // accepts, so phone takes that number.
            this.phone = phones;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public long getAid() {
        return aid;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public int getEstatus() {
        return estatus;
    }

    public String getFirstname() {
        return firstname;
    }

    public long getHaid() {
        return haid;
    }

    public String getHeight() {
        return height;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLocation() {
        return location;
    }

    public String getOfname() {
        return ofname;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public long getPid() {
        return pid;
    }

    public String getSex() {
        return sex;
    }

    public String getSurname() {
        return surname;
    }

    public int getUid() {
        return uid;
    }

    public String getUpdatets() {
        return updatets;
    }

    public String getWeight() {
        return weight;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEstatus(int estatus) {
        this.estatus = estatus;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHaid(long haid) {
        this.haid = haid;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOfname(String ofname) {
        this.ofname = ofname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdatets(String updatets) {
        this.updatets = updatets;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
