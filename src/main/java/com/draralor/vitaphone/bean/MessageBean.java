/*
 * Stores chat messages in a local database table through ActiveAndroid: each instance is one row,
 * and the static helpers query, insert and update those rows. findAllItem pages through one
 * conversation newest first, findAllMessage fetches the single newest row in the whole table, and
 * the two update helpers change one column on rows matched by messageId. The integer constants
 * give the values used for message type, direction and status, and two small builders produce the
 * semicolon-separated body text for file messages. Instances are Serializable so a loaded message
 * can be handed between screens.
 */
package com.draralor.vitaphone.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "MessageBean")
public class MessageBean extends Model implements Serializable {
    /** 消息类型 文字 */
    public final static int MESSAGE_TYPE_TEXT = 0;
    /** 消息类型图片 */
    public final static int MESSAGE_TYPE_IMAGE = 2;
    /** 消息类型声音 */
    public final static int MESSAGE_TYPE_VOICE = 3;
    /** 消息类型 视频 */
    public static final int MESSAGE_TYPE_VIDEO = 4;
    /** 消息类型建议信息 */
    public static final int MESSAGE_TYPE_ADVICE = 5;
    /** 消息类型血压结果信息 */
    public static final int MESSAGE_TYPE_NIBP = 6;
    /** 消息类型 开始 */
    public static final int MESSAGE_TYPE_START = 7;
    /** 消息类型 备注 */
    public static final int MESSAGE_TYPE_REMARK = 8;
    /**
     * Type values jump from 8 to 15; 9 to 12 are held by the dyna constants below, so a new
     * constant taking one of those numbers could not be told apart from them by value.
     */
    public static final int MESSAGE_TYPE_ENHS = 15;
    public static final int MESSAGE_TYPE_VIDEOCALL = 16;
    /** 消息方向发送 */
    public static final int MESSAGE_DIRECT_SEND = 0;
    /** 消息方向接收 */
    public static final int MESSAGE_DIRECT_RECEIVE = 1;
    /** 消息发送成功状态 */
    public static final int MESSAGE_STATUS_SUCCESS = 0;
    /** 消息发送失败 */
    public static final int MESSAGE_STATUS_FAIL = 1;
    /** 消息发送中 */
    public static final int MESSAGE_STATUS_ING = 2;
    public static final int MESSAGE_START_DYNA = 9;
    public static final int MESSAGE_WAY_DYNA = 10;
    public static final int MESSAGE_END_DYNA = 11;
    public static final int MESSAGE_REPORT_DYNA = 12;

    /**
     * These column names are the ones the static queries and updates spell out in their SQL
     * fragments, so renaming a column means changing those strings too; note the FilePath column
     * differs in case from its field.
     */
    @Column(name = "messageId")
    private String messageId;

    @Column(name = "messageFrom")
    private String messageFrom;

    @Column(name = "messageTo")
    private String messageTo;

    @Column(name = "messageDirect")
    private int messageDirect;

    @Column(name = "messageStatus")
    private int messageStatus;

    @Column(name = "messageTime")
    private long messageTime;

    @Column(name = "messageType")
    private int messageType;

    // 消息内容
    @Column(name = "messageBody")
    private String messageBody;

    // 对话id
    @Column(name = "conversation_id")
    private long conversation_id;

    @Column(name = "FilePath")
    private String filePath;

    @Column(name = "length")
    private long length;

    /**
     * Appends each key=value with a trailing semicolon in the fixed order bar, error, sec, so bar
     * 3, error 0, sec 12 gives bar=3;error=0;sec=12; and negative ints are written with their
     * minus sign.
     */
    public static String createFileBody(int bar, int error, int sec) {
        String fileBody = "bar=" + bar + ";";
        fileBody += "error=" + error + ";";
        fileBody += "sec=" + sec + ";";
        return fileBody;
    }

    /**
     * Same format as createFileBody without the sec pair, so bar 3, error 0 gives bar=3;error=0;.
     */
    public static String createPictureFileBody(int bar, int error) {
        String fileBody = "bar=" + bar + ";";
        fileBody += "error=" + error + ";";
        return fileBody;
    }

    /**
     * Returns up to queryRows messages of one conversation ordered by id descending, skipping the
     * first start_rowid of that order; start_rowid 20 and queryRows 10 yield the 21st to 30th
     * newest.
     */
    public static List<MessageBean> findAllItem(String backPath,
            long conversation_id, int start_rowid, int queryRows) {
        List<MessageBean> messageBeans = new Select()
                .from(MessageBean.class)
                .where("conversation_id = ?", conversation_id)
                .orderBy("id Desc").offset(start_rowid).limit(queryRows)
                .execute();
        return messageBeans;
    }

    public static List<MessageBean> findAllMessage() {
        List<MessageBean> messageBeans = new Select()
                .from(MessageBean.class).orderBy("id desc").limit(1)
                .execute();
        // A null or empty result becomes a new empty list so callers can iterate without a null
        // check; otherwise the list holds exactly one element, the row with the highest id.
        if (messageBeans == null || messageBeans.size() == 0) {
            messageBeans = new ArrayList<>();
        }
        return messageBeans;
    }

    public static MessageBean saveAMessage(MessageBean messageBean) {

        // save() inserts the row, or updates it if this instance was already saved; the same
        // instance is returned so the call can be chained.
        messageBean.save();
        return messageBean;
    }

    public static void updateMessageStatus(int newStatus, String messageid) {

        // Changes messageStatus on every row whose messageId matches, so duplicate ids are all
        // updated; objects already loaded in memory keep their old value.
        new Update(MessageBean.class).set("messageStatus = ?", newStatus)
                .where("messageId = ?", messageid).execute();
    }

    public static void updateVoicePath(String newPath, String messageid) {
        // Same matching rule as updateMessageStatus, writing the FilePath column instead.
        new Update(MessageBean.class).set("FilePath = ?", newPath)
                .where("messageId = ?", messageid).execute();
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLength() {
        return length;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public int getMessageDirect() {
        return messageDirect;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageDirect(int messageDirect) {
        this.messageDirect = messageDirect;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        // Prints type, id, direction, both parties, status, time and body; conversation_id,
        // filePath and length are not included.
        return "MessageBean{" + "messageType=" + messageType + ", messageId='" + messageId + '\'' + ", messageDirect="
                + messageDirect + ", messageFrom='" + messageFrom + '\'' + ", messageTo='" + messageTo + '\''
                + ", messageStatus='" + messageStatus + '\'' + ", messageTime=" + messageTime + ", messageBody='"
                + messageBody + '\'' + '}';
    }

}
