/*
 * ActiveAndroid model for "ConversionTable", one row per pair of other-party account and SelfAid,
 * holding the last preview text, time, unread count and display name. Each static helper filters
 * on that pair, then updates, inserts or reads. The queries spell the column names in different
 * cases ("account", "selfaid", "SelfAid"), which still match because SQLite column names are
 * case-insensitive.
 */
package com.draralor.vitaphone.message.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
@Table(name = "ConversionTable")
public class Conversation extends Model implements Serializable {
    /**
     * In IncomingMessageHandler this is the message sender, and SelfAid is the current user's aid
     * as text.
     */
    @Column(name = "Account")
    private String account;
    @Column(name = "SelfAid")
    private String selfAid;
    @Column(name = "UnRead")
    private int unread;
    @Column(name = "Message")
    private String message;
    @Column(name = "Time")
    private long time;
    @Column(name = "FullName")
    private String fullName;
    /****
     * 增加未读
     *
     * @param account
     */
    public static void incrementUnread(String account, String SelfAid) {
        // Reads the count from the first matching row and writes that count plus one to every
        // matching row. With no row nothing is written, and creating the row is left to upsert.
        List<Conversation> list = new Select().from(Conversation.class).where("account = ? and SelfAid=?", account, SelfAid).execute();
        if (list.size() == 0) {
            return;
        } else {
            int unread = list.get(0).getUnread();
            new Update(Conversation.class).set("UnRead = ?", unread + 1).where("account = ? and SelfAid=?", account, SelfAid).execute();
        }
    }
    /****
     * 更新全名
     *
     * @param account
     */
    public static void updateFullName(String account, String SelfAid, String FullName) {

            // Has no effect when no row matches; it never inserts.
            new Update(Conversation.class).set("FullName = ?", FullName).where("account = ? and SelfAid=?", account, SelfAid).execute();

    }

    /**
     * 添加或替换一条数据
     *
     * @param account
     * @param message
     * @param time
     */
    public static void upsert(String account, String SelfAid, String message, long time, String FullName) {
        // A new row starts with unread 1 and the given FullName. An existing row gets only the new
        // message and time, so its unread count and FullName stay as they were.
        List<Conversation> list = new Select().from(Conversation.class).where("account = ? and SelfAid=?", account, SelfAid).execute();
        if (list == null || list.size() == 0) {
            Conversation jc = new Conversation();
            jc.setAccount(account);
            jc.setMessage(message);
            jc.setSelfAid(SelfAid);
            jc.setTime(time);
            jc.setUnread(1);
            jc.setFullName(FullName);

            jc.save();
        } else {
            new Update(Conversation.class).set("message = ?,time=?", message, time).where("account = ? and SelfAid=?", account, SelfAid).execute();
        }
    }

    /**
     * Same as upsert, except that a new row starts with the caller's unRead. Existing rows still
     * keep their count.
     */
    public static void upsertWithUnread(String account, String SelfAid, String message, long time, String FullName,int unRead) {
        List<Conversation> list = new Select().from(Conversation.class).where("account = ? and SelfAid=?", account, SelfAid).execute();
        if (list == null || list.size() == 0) {
            Conversation jc = new Conversation();
            jc.setAccount(account);
            jc.setMessage(message);
            jc.setSelfAid(SelfAid);
            jc.setTime(time);
            jc.setUnread(unRead);
            jc.setFullName(FullName);

            jc.save();
        } else {
            new Update(Conversation.class).set("message = ?,time=?", message, time).where("account = ? and SelfAid=?", account, SelfAid).execute();
        }
    }

    /**
     * 清空未读数目
     *
     * @param account
     */
    public static void clearUnread(String account, String SelfAid) {
        List<Conversation> list = new Select().from(Conversation.class).where("account = ? and selfaid = ?", account, SelfAid).execute();
        if (list.size() == 0) {
            return;
        } else {
            // Sets the count to 0 for every row of the pair.
            new Update(Conversation.class).set("UnRead = ?", 0).where("account = ? and SelfAid=?", account, SelfAid).execute();
        }
    }

    /***
     * 按SelfAid查询会话，按时间倒序
     *
     * @param SelfAid
     * @return
     */
    public static List<Conversation> listBySelfAid(String SelfAid) {
        // Newest first by time. When nothing matches, an empty list is returned instead of null or
        // an empty query result.
        List<Conversation> list = new Select().from(Conversation.class).where("SelfAid=?", SelfAid).orderBy("time desc").execute();
        if (list == null || list.size() == 0) {
            return new ArrayList<Conversation>();
        } else {
            return list;
        }
    }

    public String getSelfAid() {
        return selfAid;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSelfAid(String selfAid) {
        this.selfAid = selfAid;
    }
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public int getUnread() {
        return unread;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

}
