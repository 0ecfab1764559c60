/*
 * ActiveAndroid table of conversation summaries, keeping per pair of own and friend account the
 * latest body, time and type together with a running message count. recordConversation and
 * recordMessage both look up the pair. They insert a row with count 1 when the pair has none, and
 * otherwise run an Update that bumps the count and overwrites the latest fields.
 * recordConversation takes its data from a TransferRecord and stamps the current time, while
 * recordMessage takes a MessageHistoryTable row and keeps that message's own time. The setters
 * fill a new row before save().
 */
package com.draralor.vitaphone.activity.friends.util;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.chat.TransferRecord;

import java.util.List;

@Table(name = "MessageListHistoryTables")
public class MessageListRecord extends Model {
    @Column(name = "MyAccount")
    private String account;// 我的账号

    @Column(name = "MyFriend")
    private String friendAccount;// 好友的账号
    @Column(name = "FullNames")
    private String fullName;// 全名
    @Column(name = "Relations")
    private String relation;// 关系
    @Column(name = "Bodys")
    private String body; // 消息内容
    @Column(name = "MsgFroms")
    private int msgFrom; // 发送消息的人
    @Column(name = "DateTimes")
    private long dateTime; // 时间
    /**
     * Number of messages recorded for the pair; it starts at 1 and grows by one on each later
     * call.
     */
    @Column(name = "MsgCounts")
    private int msgCount;
    @Column(name = "Alarms")
    private boolean alarm;

    @Column(name = "MsgTypes")
    private int msgType;

    public static void recordConversation(TransferRecord fritchMsgBean) {
        Integer msgType = fritchMsgBean.getMsgType();
        // Keeps the part before '@', so "123@host" becomes "123"; a JID without '@' is used whole.
        String fromJID = fritchMsgBean.getFromJid().split("@")[0];
        String toJID = fritchMsgBean.getToJid().split("@")[0];
        String selfJID;
        String friendJID;

        // A sent message makes the sender the own account, and a received one makes the receiver
        // the own account, so both directions update the same pair.
        if (fritchMsgBean.isSend()) {
            selfJID = fromJID;
            friendJID = toJID;
        } else {
            selfJID = toJID;
            friendJID = fromJID;
        }
        List<MessageListRecord> messageListRecords = new Select().from(MessageListRecord.class)
                .where("MyAccount=?", selfJID)
                .and("MyFriend=?", friendJID)
                .execute();
        if (messageListRecords.size() == 0) {
            MessageListRecord messageListRecord = new MessageListRecord();
            // The session id is stored as the body text.
            String titleBody = fritchMsgBean.getSessionId();
            messageListRecord.setBody(titleBody);
            messageListRecord.setMsgType(msgType);
            messageListRecord.setDateTime(System.currentTimeMillis());
            // The sender field is fixed at 2 for rows created here.
            messageListRecord.setMsgFrom(2);
            messageListRecord.setAccount(selfJID);
            messageListRecord.setFriendAccount(friendJID);
            messageListRecord.setMsgCount(1);
            messageListRecord.save();
        } else {
            MessageListRecord localRes = messageListRecords.get(0);
            // The count comes from the first matching row only, while the Update below writes
            // every row of the pair. Example: a stored 4 becomes 5.
            int msgCount = localRes.getMsgCount() + 1;
            String body = fritchMsgBean.getSessionId();
            long dateTime = System.currentTimeMillis();

            new Update(MessageListRecord.class)
                    .set("Bodys=? , DateTimes=? , MsgCounts=?,MsgTypes=?", body, dateTime, msgCount, msgType)
                    .where("MyAccount=? and MyFriend=?", selfJID, friendJID)
                    .execute();
        }
    }


    /**
     * 记录我和好友的一条聊天数据
     *
     * @param myAccount         我的账号
     * @param myFriendAccount   好友的账号
     * @param _messageHistoryRe 好友聊天的信息
     */
    public static void recordMessage(String
                                             myAccount, String myFriendAccount, MessageHistoryTable _messageHistoryRe) {
        // Empty or null accounts leave the table untouched.
        if (TextUtils.isEmpty(myAccount)) {
            return;
        }
        if (TextUtils.isEmpty(myFriendAccount)) {
            return;
        }
        if (_messageHistoryRe.getMsgType() == MessageHistoryTable.TYPE_INVITATION_INIT || _messageHistoryRe.getMsgType() == MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT) {//添加好友请求(10)和评分提醒(31)不记录
            return;
        }
        List<MessageListRecord> des = new Select().from(MessageListRecord.class)
                .where("MyAccount=?", myAccount)
                .and("MyFriend=?", myFriendAccount)
                .execute();
        if (des.size() == 0) {
            MessageListRecord re = new MessageListRecord();
            String bodyChatMessage1 = _messageHistoryRe.getBody();
            re.setBody(bodyChatMessage1);
            // Uses the message's own time, not the current time that recordConversation uses.
            long timeChatMessage1 = _messageHistoryRe.getDateTime();
            re.setDateTime(timeChatMessage1);

            re.setAccount(myAccount);
            re.setFriendAccount(myFriendAccount);
            re.setMsgType(_messageHistoryRe.getMsgType());
            // The alarm flag, relation and full name are set only on insert; the update path never
            // changes them.
            re.setAlarm(false);
            re.setRelation("");
            re.setMsgCount(1);
            re.setFullName("");
            re.save();
        } else {
            MessageListRecord des1 = des.get(0);
            // Example: a stored count of 2 becomes 3, written together with this message's body,
            // time and type.
            int count = des1.getMsgCount();
            count = count + 1;
            String bodyChatMessage = _messageHistoryRe.getBody();
            long timeChatMessage = _messageHistoryRe.getDateTime();

            int msgType = _messageHistoryRe.getMsgType();
            new Update(MessageListRecord.class)
                    .set("Bodys=? , DateTimes=? , MsgCounts=? , MsgTypes=?", bodyChatMessage, timeChatMessage, count, msgType)
                    .where("MyAccount=? and MyFriend=?", myAccount, myFriendAccount)
                    .execute();

        }

    }

    public int getMsgCount() {
        return this.msgCount;
    }


    public void setMsgFrom(int msgFrom) {
        this.msgFrom = msgFrom;

    }


    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;

    }

    public void setFullName(String fullname) {
        this.fullName = fullname;

    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;

    }

    public void setMsgCount(int count) {
        this.msgCount = count;

    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setBody(String body) {

        this.body = body;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setFriendAccount(String myFriendAccount) {
        this.friendAccount = myFriendAccount;
    }
}
