/*
 * Builds a plain holder from a JSON object by reading four integer keys: two authorisation flags
 * plus sys and dia.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import org.json.JSONObject;

public class AuthorityBean {

    private int activeauth;   //主动血压授权
    private int passiveauth;  //被动血压授权
    private int sys;
    private int dia;

    /**
     * Reads each key through JsonUtils.getInt, so an absent key yields whatever that helper
     * returns for a missing value. The setters then copy the four values in.
     */
    public static AuthorityBean createFromJSONObject(JSONObject jsonObject) {
        AuthorityBean authorityBean = new AuthorityBean();

        int activeauth = JsonUtils.getInt(jsonObject, "activeauth");
        int passiveauth = JsonUtils.getInt(jsonObject, "passiveauth");
        int sys = JsonUtils.getInt(jsonObject, "sys");
        int dia = JsonUtils.getInt(jsonObject, "dia");

        authorityBean.setActiveauth(activeauth);
        authorityBean.setPassiveauth(passiveauth);
        authorityBean.setSys(sys);
        authorityBean.setDia(dia);
        return authorityBean;
    }

    public int getActiveauth() {
        return activeauth;
    }

    public int getDia() {
        return dia;
    }

    public int getPassiveauth() {
        return passiveauth;
    }

    public int getSys() {
        return sys;
    }

    public void setActiveauth(int activeauth) {
        this.activeauth = activeauth;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setPassiveauth(int passiveauth) {
        this.passiveauth = passiveauth;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }
}
