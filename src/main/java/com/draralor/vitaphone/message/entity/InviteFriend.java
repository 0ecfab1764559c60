/*
 * ActiveAndroid model for "InviteFriendTable", one row per pair of InviteAccount and pid, holding
 * a copy of the inviting friend's profile and the invite text. saveInvite inserts a row only once
 * per pair, markAccepted and markSynced set the State and Sycn flags from 0 to 1, and listByPid
 * reads back all rows for a pid. The pid is a long when saving but a String in the two mark
 * methods.
 */
package com.draralor.vitaphone.message.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.util.UserUtils;
import com.bravitec.app.support.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
@Table(name = "InviteFriendTable")
public class InviteFriend extends Model implements Serializable {

    /**
     * The friend's aid, stored as text built with aid + "".
     */
    @Column(name = "InviteAccount")
    private String inviteAccount;

    @Column(name = "Pid")
    private long pid;

    @Column(name = "InvitePid")
    private long invitePid;

    @Column(name = "Fullname")
    private String fullName;

    @Column(name = "Content")
    private String content;

    /**
     * The column is spelled "Sycn", and markSynced must use that same spelling to reach it.
     */
    @Column(name = "Sycn")
    private int sync;

    /**
     * 0 when inserted, and 1 once markAccepted has run for the pair.
     */
    @Column(name = "State")
    private int state;

    /**
     * Taken from UserUtils.getAid() at save time, not from the friend bean.
     */
    @Column(name = "selfaid")
    private long selfAid;

    @Column(name = "Conversation_id")
    private long conversationId;

    @Column(name = "Surname")
    private String surname;

    @Column(name = "Firstname")
    private String firstName;

    @Column(name = "Loginname")
    private String loginName;

    @Column(name = "Sex")
    private int sex;

    @Column(name = "Birthdate")
    private long birthdate;

    @Column(name = "Phone")
    private String phone;

    @Column(name = "Email")
    private String email;
    /***
     * 保存信息
     *
     * @param bean
     */
    public static void saveInvite(long pid, String content, FriendsInfoBean bean) {
        // When a row for this friend aid and pid already exists, nothing is saved and "0" is
        // logged. Otherwise the new row id returned by save is logged.
        List<InviteFriend> list = new Select().from(InviteFriend.class).where("InviteAccount = ? and pid =?", bean.getAid(),pid).execute();
        if (list == null || list.size() == 0) {
            InviteFriend jc = new InviteFriend();
            jc.setSurname(bean.getSurname());
            jc.setFirstName(bean.getFirstname());
            jc.setLoginName(bean.getUsername());
            jc.setSelfAid(UserUtils.getAid());

            jc.setSex(bean.getSex());
            jc.setBirthdate(bean.getBirthdate());
            jc.setPhone(bean.getPhone());
            jc.setEmail(bean.getEmail());
            jc.setConversationId(bean.getConversation_id());
            jc.setContent(content);
            jc.setInviteAccount(bean.getAid() + "");
            // Surname and first name are joined with no separator, so "Li" and "Wei" become
            // "LiWei".
            jc.setFullName(bean.getSurname()+bean.getFirstname());
            jc.setPid(pid);
            jc.setInvitePid(bean.getPid());
            jc.setState(0);
            jc.setSync(0);
            long id = jc.save();
            Logger.info("feng", id+"");
        } else {
            Logger.info("feng", "0");
        }
    }

    /***
     * 标记好友已被添加
     *
     * @param inviteAccount
     * @param pid
     */
    public static void markAccepted(String inviteAccount, String pid) {
        // Updates every row matching the pair. When none match, nothing changes and nothing is
        // inserted.
        new Update(InviteFriend.class).set("state = ?",1).where("inviteAccount = ? and pid =?", inviteAccount,pid).execute();
    }

    /***
     * 标记邀请已同步
     *
     * @param inviteAccount
     * @param pid
     */
    public static void markSynced(String inviteAccount, String pid) {
        new Update(InviteFriend.class).set("Sycn = ?",1).where("inviteAccount = ? and pid =?", inviteAccount,pid).execute();
    }
    /**
     * list
     * @param pid
     */
    public static List<InviteFriend> listByPid(long pid) {
        // Ascending row id, so rows come back in the order they were saved. An empty match becomes
        // a new empty list.
        List<InviteFriend> list = new Select().from(InviteFriend.class).where("pid =?", pid).orderBy("id asc").execute();
        Logger.info("feng", list.size()+"");
        if(list==null||list.size()==0){
            return new ArrayList<InviteFriend>();
        }
        return list;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setSelfAid(long selfAid) {
        this.selfAid = selfAid;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getSex() {
        return sex;
    }

    public void setInvitePid(long invitePid) {
        this.invitePid = invitePid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getSelfAid() {
        return selfAid;
    }

    public void setInviteAccount(String inviteAccount) {
        this.inviteAccount = inviteAccount;
    }

    public String getPhone() {
        return phone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPid() {
        return pid;
    }

    public long getInvitePid() {
        return invitePid;
    }

    public String getFullName() {
        return fullName;
    }

    public String getInviteAccount() {
        return inviteAccount;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

}
