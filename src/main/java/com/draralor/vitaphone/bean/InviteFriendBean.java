/*
 * Describes a person to invite or one found by a friend search: contact fields, a role id, an
 * invite type and a flag for viewing reports. The constants give the numeric role ids and invite
 * types that roleid and inviteType hold. createRearchFriendFromJSONObject builds an instance from
 * a JSON object but fills only account, name, email, phone and pid.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class InviteFriendBean implements Serializable {
    /**
     * roleid = 1; // 朋友 roleid = 2; // 患者 roleid = 16; // 家人 roleid = 8; // 亲属
     * roleid = 4; // 医生
     */
    public static final int INVITE_ROLEID_FRIEND = 1;
    /**
     * Role ids are distinct powers of two: friend 1, patient 2, doctor 4, relative 8, family 16.
     */
    public static final int INVITE_ROLEID_PATIENT = 2;
    public static final int INVITE_ROLEID_RELATIVE = 8;
    public static final int INVITE_ROLEID_FAMILY = 16;
    public static final int INVITE_ROLEID_DOCTOR = 4;

    /**
     * invitetype = 1; // 朋友 invitetype = 2; // 医生 invitetype = 3; // 亲情侣友
     */
    public static final int INVITE_PYTE_FRIEND = 1;
    /**
     * Invite types are the consecutive values 1 to 3 used by inviteType. They overlap numerically
     * with the role ids (1 and 2 appear in both), so the two sets must not be mixed.
     */
    public static final int INVITE_PYTE_DOCTOR = 2;
    public static final int INVITE_PYTE_QNRF = 3;

    private String account;
    private String relation;
    private String phone;
    private String email;
    private String name;
    private int roleid;

    private String wdoc;
    private boolean isLookReport;
    private int inviteType; // 1.朋友 2.医生 3.亲情

    private String uid;
    private int pid;

    /**
     * Fixed at 1, so Java serialization uses this number instead of deriving a version from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    public InviteFriendBean() {
    }

    /**
     * Sets the four contact fields only. name, roleid, inviteType, uid, pid, wdoc and isLookReport
     * keep their defaults.
     */
    public InviteFriendBean(String account, String relation, String phone, String email) {
        this.account = account;
        this.relation = relation;
        this.phone = phone;
        this.email = email;
    }

    /**
     * Returns null for a null object. Otherwise it reads username, surname, firstname, phone,
     * email and pid through JsonUtils. relation, roleid, inviteType, uid, wdoc and isLookReport
     * are left at their defaults.
     */
    public static InviteFriendBean createRearchFriendFromJSONObject(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        InviteFriendBean friend = new InviteFriendBean();

        JsonUtils.getInt(obj, "id");
        String username = JsonUtils.getString(obj, "username");
        String surname = JsonUtils.getString(obj, "surname");
        String firstname = JsonUtils.getString(obj, "firstname");
        String phone = JsonUtils.getString(obj, "phone");
        JsonUtils.getString(obj, "sex");
        String email = JsonUtils.getString(obj, "email");
        int pid = JsonUtils.getInt(obj, "pid");
        friend.setAccount(username);
        // The name is the surname and first name joined with no separator; for example, surname
        // "A" and firstname "B" give "AB".
        friend.setName(surname + firstname);
        friend.setEmail(email);
        friend.setPhone(phone);
        friend.setPid(pid);
        return friend;
    }

    public String getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    public int getInviteType() {
        return inviteType;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getPid() {
        return pid;
    }

    public String getRelation() {
        return relation;
    }

    public int getRoleid() {
        return roleid;
    }

    public String getUid() {
        return uid;
    }

    public String getWdoc() {
        return wdoc;
    }

    public boolean isLookReport() {
        return isLookReport;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public void setLookReport(boolean isLookReport) {
        this.isLookReport = isLookReport;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWdoc(String wdoc) {
        this.wdoc = wdoc;
    }

    @Override
    public String toString() {
        return "InviteFriendBean [account=" + account + ", relation=" + relation + ", phone=" + phone + ", email=" + email +
                ", name=" + name + ", roleid=" + roleid + ", wdoc=" + wdoc + ", isLookReport=" + isLookReport + ", inviteType=" +
                inviteType + ", uid=" + uid + ", pid=" + pid + "]";
    }

}
