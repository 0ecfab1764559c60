/*
 * Maps one row of the FriendsInfoBean table through ActiveAndroid, each row being one contact in
 * the list of the account stored in selfaid, and adds static helpers that build beans from server
 * JSON and write them to the table. Lists from createBeanListFromJsonarray or
 * createBeanFromJSONObject can be passed to addALL or getDiffrent, which insert or delete rows
 * inside one transaction and push the formatted surname and firstname to Conversation. Rows are
 * matched by Loginname plus selfaid, and also by groupid when one is given, so one login can
 * appear once per group for the same owner. Every query helper filters on selfaid except
 * findPidByAccount.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.message.entity.Conversation;
import com.draralor.vitaphone.message.entity.InviteFriend;
import com.draralor.vitaphone.util.UserUtils;
import com.draralor.vitaphone.util.NameFormatter;
import com.draralor.vitaphone.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "FriendsInfoBean")
public class FriendsInfoBean extends Model implements Serializable {


    /**
     * Account id of the contact; containFriend and findBeanByAid look it up together with selfaid,
     * and addALL and getDiffrent pass it to Conversation.updateFullName.
     */
    @Column(name = "Aid")
    private long aid;

    @Column(name = "Birthdate")
    private long birthdate;

    @Column(name = "Contactinfo")
    private String contactinfo;//联系人

    @Column(name = "Deleted")
    private int deleted;

    @Column(name = "Email")
    private String email;

    @Column(name = "Firstname")
    private String firstname;

    @Column(name = "Surname")
    private String surname;

    @Column(name = "Fullname")
    private String fullname;

    /**
     * Read and written through getUsername and setUsername rather than a loginname accessor, and
     * it is the key that every insert, delete and permission update matches on.
     */
    @Column(name = "Loginname")
    private String loginname;//登录账号

    @Column(name = "Phone")
    private String phone;

    @Column(name = "Pid")
    private long pid;

    @Column(name = "Presence")
    private int presence;

    /**
     * createFromJSONObject always stores "0" here, which is the value findAllDoctor filters on.
     */
    @Column(name = "Relation")
    private String relation;

    @Column(name = "rid")
    private int rid;

    @Column(name = "Sex")
    private int sex;

    /**
     * Account id of the owner whose list holds this row; addALL overwrites it with
     * UserUtils.getAid() before inserting.
     */
    @Column(name = "selfaid")
    private long selfaid;

    @Column(name = "Conversation_id")
    private long conversation_id;//会话id

    @Column(name = "activeauth")//主动权限
    private int activeauth;

    /**
     * createFromJSONObject fills it from the JSON key letdoc, while createBeanFromJSONObject reads
     * the key passiveauth.
     */
    @Column(name = "passiveauth")//被动权限
    private int passiveauth;

    /**
     * A value of 0 makes updatePowerPrivacy change the row in every group of that login; the
     * insert and delete helpers compare it as a plain column value.
     */
    @Column(name = "groupid")//分组id
    private long groupid;

    public int getActiveauth() {

        return activeauth;
    }

    public long getAid() {
        return aid;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public String getContactinfo() {
        return contactinfo;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public int getDeleted() {
        return deleted;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getFullName() {
        return fullname;

    }

    public long getGroupid() {
        return groupid;
    }

    public int getPassiveauth() {

        return passiveauth;
    }

    public String getPhone() {
        return phone;
    }

    public long getPid() {
        return pid;
    }

    public int getPresence() {
        return presence;
    }

    public String getRelation() {
        return relation;
    }

    public int getRid() {
        return rid;
    }

    public long getSelfaid() {
        return selfaid;
    }

    public int getSex() {
        return sex;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Returns the Loginname column, the value the SQL helpers below match on.
     */
    public String getUsername() {
        return loginname;
    }

    public void setActiveauth(int activeauth) {
        this.activeauth = activeauth;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setContactinfo(String contactinfo) {
        this.contactinfo = contactinfo;
    }

    public void setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setFullName(String fullname) {
        this.fullname = fullname;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public void setPassiveauth(int passiveauth) {
        this.passiveauth = passiveauth;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSelfaid(long selfaid) {
        this.selfaid = selfaid;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUsername(String username) {
        this.loginname = username;
    }

    /**
     * Lists every column except contactinfo and rid.
     */
    @Override
    public String toString() {
        return "FriendsInfoBean{" +
                "pid=" + pid +
                ", groupid=" + groupid +
                ", loginname='" + loginname + '\'' +
                ", relation='" + relation + '\'' +
                ", fullname='" + fullname + '\'' +
                ", presence=" + presence +
                ", surname='" + surname + '\'' +
                ", firstname='" + firstname + '\'' +
                ", sex=" + sex +
                ", birthdate=" + birthdate +
                ", email='" + email + '\'' +
                ", aid=" + aid +
                ", selfaid=" + selfaid +
                ", phone='" + phone + '\'' +
                ", conversation_id=" + conversation_id +
                ", deleted=" + deleted +
                ", activeauth=" + activeauth +
                ", passiveauth=" + passiveauth +
                '}';
    }

    /**
     * Inserts each bean for the current user and refreshes the name stored on its conversation,
     * all in one transaction. A bean already present for that login, owner and group is not
     * inserted again, but its conversation name is still updated. If any step throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back the inserts made by this
     * call, and the exception does not reach the caller.
     */
    public static void addALL(List<FriendsInfoBean> friendsinfoBeanList) {
        ActiveAndroid.beginTransaction();
        try {
            for (FriendsInfoBean friendsBean : friendsinfoBeanList) {
                // Must come before the insert, because insertFriendTable's duplicate check reads
                // selfaid from the bean itself.
                friendsBean.setSelfaid(UserUtils.getAid());
                insertFriendTable(friendsBean, friendsBean.getGroupid() + "");
                // The name is formatted from surname and firstname through NameFormatter rather
                // than taken from the fullname column.
                Conversation.updateFullName(friendsBean.getAid() + "", friendsBean.getSelfaid() + "", NameFormatter.formatName(friendsBean.getSurname(), friendsBean.getFirstname()));
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();

        }
    }

    /**
     * 判断 多出那部分要删除 少出那部分要添加
     *
     * @param oldList
     * @param newList
     */
    public static void getDiffrent(List<FriendsInfoBean> oldList, List<FriendsInfoBean> newList) {
        // Beans are compared with List.contains, which uses the equals inherited from Model
        // because this class does not override it. Old beans missing from newList are deleted by
        // login, owner and group. New beans missing from oldList are inserted and their
        // conversation name is refreshed. A failure rolls back the whole call, as in addALL.
        ActiveAndroid.beginTransaction();
        try {
            for (FriendsInfoBean beanOld : oldList) {
                if (!newList.contains(beanOld)) {
                    deleteFriendTable(beanOld, beanOld.getGroupid());
                }
            }
            for (FriendsInfoBean beanNew : newList) {
                if (!oldList.contains(beanNew)) {
                    insertFriendTable(beanNew, beanNew.getGroupid() + "");
                    Conversation.updateFullName(beanNew.getAid() + "", beanNew.getSelfaid() + "", NameFormatter.formatName(beanNew.getSurname(), beanNew.getFirstname()));
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    //更新被动权限
    public static void updatePowerPrivacy(FriendsInfoBean in) {
        // A null argument does nothing.
        if (in != null) {
            // Group 0 updates every row of this login and owner; for example groupid 5 limits the
            // update to the row in group 5.
            if (0 == in.getGroupid()) {
                new Update(FriendsInfoBean.class)
                        .set("passiveauth = ?", in.getPassiveauth())
                        .where("Loginname=? and selfaid =?", in.getUsername(), in.getSelfaid())
                        .execute();
            } else {
                new Update(FriendsInfoBean.class)
                        .set("passiveauth = ?", in.getPassiveauth())
                        .where("Loginname=? and selfaid =? and groupid =?", in.getUsername(), in.getSelfaid(), in.getGroupid())
                        .execute();
            }
        }
    }


    /**
     * Runs a select first and issues the delete only when a match exists. The groupid argument
     * selects the row rather than the bean's own field; getDiffrent passes the bean's groupid.
     */
    public static void deleteFriendTable(FriendsInfoBean friendsBean, long groupid) {
        List<FriendsInfoBean> userinfos = new Select().from(FriendsInfoBean.class)
                .where("Loginname = ? and selfaid =? and groupid=?", friendsBean.getUsername(), friendsBean.getSelfaid(), groupid).execute();
        if (userinfos == null || userinfos.size() == 0) {
        } else {
            new Delete().from(FriendsInfoBean.class)
                    .where("Loginname=? and selfaid =? and groupid=?", friendsBean.getUsername(), friendsBean.getSelfaid(), groupid)
                    .execute();
        }
    }

    /**
     * Saves only when no row with this login and owner exists in any group, so this overload keeps
     * at most one row per login and owner.
     */
    public static void insertFriendTable(FriendsInfoBean friendsBean) {
        List<FriendsInfoBean> userinfos = new Select().from(FriendsInfoBean.class)
                .where("Loginname = ? and selfaid = ?", friendsBean.getUsername(), friendsBean.getSelfaid()).execute();
        if (userinfos == null || userinfos.size() == 0) { //为空才添加
            friendsBean.save();
        }
    }

    /**
     * Looks up by the selfaid argument and copies it onto the bean before saving, so the saved row
     * belongs to that owner. The bean's selfaid is changed even when the row already exists and
     * nothing is saved.
     */
    public static void insertFriendTable(FriendsInfoBean friendsBean, long selfaid) {
        List<FriendsInfoBean> userinfos = new Select().from(FriendsInfoBean.class)
                .where("Loginname = ? and selfaid = ?", friendsBean.getUsername(), selfaid).execute();
        friendsBean.setSelfaid(selfaid);
        if (userinfos == null || userinfos.size() == 0) { //为空才添加
            friendsBean.save();
        }
    }

    /**
     * Same as the first overload but scoped to one group; addALL and getDiffrent pass groupid +
     * "", so group 12 arrives as "12".
     */
    public static void insertFriendTable(FriendsInfoBean friendsBean, String groupid) {
        List<FriendsInfoBean> userinfos = new Select().from(FriendsInfoBean.class)
                .where("Loginname = ? and selfaid = ? and groupid=?", friendsBean.getUsername(), friendsBean.getSelfaid(), groupid).execute();
        if (userinfos == null || userinfos.size() == 0) { //为空才添加
            friendsBean.save();
        }
    }

    /**
     * Builds and saves a new row from an invitation without any existence check, so each call adds
     * a row. Long.parseLong throws NumberFormatException when the invite account is not a decimal
     * number. groupid is left at 0 and relation is left null.
     */
    public static void insertFriendTable(InviteFriend friendsBean, long conversation_id) {
        FriendsInfoBean temp = new FriendsInfoBean();
        temp.setConversation_id(conversation_id);
        temp.setEmail(friendsBean.getEmail());
        temp.setPhone(friendsBean.getPhone());
        temp.setBirthdate(friendsBean.getBirthdate());
        temp.setSurname(friendsBean.getSurname());
        temp.setFirstname(friendsBean.getFirstName());
        temp.setSelfaid(friendsBean.getSelfAid());
        temp.setAid(Long.parseLong(friendsBean.getInviteAccount()));
        temp.setPid(friendsBean.getInvitePid());
        temp.setUsername(friendsBean.getLoginName());
        temp.setSex(friendsBean.getSex());
        // Both permissions start at 1 for a contact added from an invitation.
        temp.setActiveauth(1);
        temp.setPassiveauth(1);
        temp.save();
    }


    /**
     * limit(1) is enough because only whether a row exists matters; the ids are passed as strings
     * and bound as query arguments.
     */
    public static boolean containFriend(String selfaid, String aid) {
        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("selfaid = ? and aid=?", selfaid, aid).limit(1).execute();
        if (beans == null || beans.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Same check narrowed to one group.
     */
    public static boolean containFriend(String selfaid, String aid, String groupid) {
        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("selfaid = ? and aid=? and groupid=?", selfaid, aid, groupid).limit(1).execute();
        if (beans == null || beans.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first matching row, or null when there is none; the query sets no ordering.
     */
    public static FriendsInfoBean findBeanByAid(String aid, String selfaid) {
        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("aid = ? and selfaid=?", aid, selfaid).execute();
        if (beans == null || beans.size() == 0) {
            return null;
        }
        return beans.get(0);
    }

    /**
     * Matches Loginname across all owners and returns the pid of the first row. It returns 0 when
     * nothing matches, so a caller cannot tell that case from a stored pid of 0.
     */
    public static long findPidByAccount(String account) {

        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("Loginname = ?", account).execute();
        if (beans == null || beans.size() == 0) {
            return 0;
        }
        return beans.get(0).getPid();
    }

    /**
     * Returns the owner's rows whose relation is "0", which includes every bean built by
     * createFromJSONObject; it never returns null.
     */
    public static List<FriendsInfoBean> findAllDoctor(long selfid) {
        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("selfaid = ? and relation = ?", selfid, "0").execute();
        if (beans == null || beans.size() == 0) {
            return new ArrayList<>();
        }
        return beans;
    }

    /**
     * Returns every row of the owner in all groups, or an empty list, never null.
     */
    public static List<FriendsInfoBean> findAllFriend(long selfid) {
        List<FriendsInfoBean> beans = new Select().from(FriendsInfoBean.class).where("selfaid = ?", selfid).execute();
        if (beans == null || beans.size() == 0) {
            return new ArrayList<>();
        }
        return beans;

    }


    /**
     * Copies the server fields into a new bean without saving it. Only the values set below reach
     * the bean; rid and contactinfo stay unset.
     */
    public static FriendsInfoBean createFromJSONObject(JSONObject jsonObject) {
        int id = JsonUtils.getInt(jsonObject, "id");
        String username = JsonUtils.getString(jsonObject, "loginname");
        String address = JsonUtils.getString(jsonObject, "address");
        String relation = JsonUtils.getString(jsonObject, "relation");


        long birthdate = JsonUtils.getLong(jsonObject, "birthdate");

        String surname = JsonUtils.getString(jsonObject, "surname");
        String firstname = JsonUtils.getString(jsonObject, "firstname");
        int bloodtype = JsonUtils.getInt(jsonObject, "bloodtype");
        long aid = JsonUtils.getLong(jsonObject, "aid");
        long selfaid = JsonUtils.getLong(jsonObject, "selfaid");
        long updatets = JsonUtils.getLong(jsonObject, "updatets");
        long conversation_id = JsonUtils.getLong(jsonObject, "conversation_id");
        int sex = JsonUtils.getInt(jsonObject, "sex");

        String phone = JsonUtils.getString(jsonObject, "phone");
        String weight = JsonUtils.getString(jsonObject, "weight");
        String height = JsonUtils.getString(jsonObject, "height");
        String email = JsonUtils.getString(jsonObject, "email");

        int rightid = JsonUtils.getInt(jsonObject, "rightid");
        int roleid = JsonUtils.getInt(jsonObject, "roleid");
        long pid = JsonUtils.getLong(jsonObject, "pid");
        // The permission arrives under the key letdoc and is stored as passiveauth.
        int passiveauth = JsonUtils.getInt(jsonObject, "letdoc");
        int activeauth = JsonUtils.getInt(jsonObject, "activeauth");
        long groupid = JsonUtils.getLong(jsonObject, "groupid");

        FriendsInfoBean friendsinfoBean = new FriendsInfoBean();

        friendsinfoBean.setAid(aid);
        friendsinfoBean.setSelfaid(selfaid);

        friendsinfoBean.setConversation_id(conversation_id);
        friendsinfoBean.setUsername(username);
        friendsinfoBean.setFirstname(firstname);
        friendsinfoBean.setSurname(surname);
        friendsinfoBean.setSex(sex);
        friendsinfoBean.setBirthdate(birthdate);
        friendsinfoBean.setEmail(email);
        friendsinfoBean.setPid(pid);
        friendsinfoBean.setPhone(phone);
        friendsinfoBean.setPassiveauth(passiveauth);
        friendsinfoBean.setActiveauth(activeauth);

        // Set to "0" whatever the JSON's relation key holds.
        friendsinfoBean.setRelation("0");
        friendsinfoBean.setGroupid(groupid);

        return friendsinfoBean;
    }

    /**
     * Returns null for a null or empty array, otherwise a list. An element that fails to parse
     * ends the loop and the beans parsed so far are returned; for example, with 3 elements where
     * getJSONObject(1) throws, the list holds one bean.
     */
    public static List<FriendsInfoBean> createBeanListFromJsonarray(JSONArray jsonarray) {
        if (jsonarray != null && jsonarray.length() != 0) {
            List<FriendsInfoBean> friendsInfoBeans = new ArrayList();
            try {
                for (int i = 0; i < jsonarray.length(); i++) {
                    FriendsInfoBean friendsInfoBean = FriendsInfoBean.createFromJSONObject(jsonarray.getJSONObject(i));
                    if (friendsInfoBean != null) {
                        friendsInfoBeans.add(friendsInfoBean);
                    }
                }
            } catch (Exception e) {
            }
            return friendsInfoBeans;
        }
        return null;
    }

    /**
     * Unlike createFromJSONObject, this reads passiveauth from the key passiveauth, sets rid, and
     * leaves relation null, so beans from here are not matched by findAllDoctor's relation = "0"
     * filter.
     */
    public static FriendsInfoBean createBeanFromJSONObject(JSONObject jsonObject) {
        String username = JsonUtils.getString(jsonObject, "loginname");
        long birthdate = JsonUtils.getLong(jsonObject, "birthdate");

        String surname = JsonUtils.getString(jsonObject, "surname");
        String firstname = JsonUtils.getString(jsonObject, "firstname");

        long aid = JsonUtils.getLong(jsonObject, "aid");
        long selfaid = JsonUtils.getLong(jsonObject, "selfaid");

        long conversation_id = JsonUtils.getLong(jsonObject, "conversation_id");
        int sex = JsonUtils.getInt(jsonObject, "sex");

        String phone = JsonUtils.getString(jsonObject, "phone");
        String email = JsonUtils.getString(jsonObject, "email");
        long pid = JsonUtils.getLong(jsonObject, "pid");
        int passiveauth = JsonUtils.getInt(jsonObject, "passiveauth");
        int activeauth = JsonUtils.getInt(jsonObject, "activeauth");
        int rid = JsonUtils.getInt(jsonObject, "rid");

        long groupid = JsonUtils.getLong(jsonObject, "groupid");

        FriendsInfoBean friendsinfoBean = new FriendsInfoBean();

        friendsinfoBean.setAid(aid);
        friendsinfoBean.setSelfaid(selfaid);

        friendsinfoBean.setConversation_id(conversation_id);
        friendsinfoBean.setUsername(username);
        friendsinfoBean.setFirstname(firstname);
        friendsinfoBean.setSurname(surname);
        friendsinfoBean.setSex(sex);
        friendsinfoBean.setBirthdate(birthdate);
        friendsinfoBean.setEmail(email);
        friendsinfoBean.setPid(pid);
        friendsinfoBean.setPhone(phone);
        friendsinfoBean.setPassiveauth(passiveauth);
        friendsinfoBean.setActiveauth(activeauth);

        friendsinfoBean.setRid(rid);

        friendsinfoBean.setGroupid(groupid);

        return friendsinfoBean;
    }


}
