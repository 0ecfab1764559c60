/*
 * Holds one chat message as an ActiveAndroid row in MessageTables, either parsed from a Smack
 * Message packet or copied from another instance. The packet constructor trims both addresses at
 * '@' and reads the send time from the "datetime" property. The copy constructor lets
 * MessageListTable reuse these fields when it builds its own rows. The string constants mirror the
 * @Column names for use in query text.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

//列表表
@Table(name = "MessageTables")
public class MessageTable extends Model {

    /**
     * Message kinds for msgType, numbered independently of MessageHistoryTable, where TYPE_AUDIO
     * is 2.
     */
    public static class MessageType {
        /**
         * 语音消息
         */
        public static final int TYPE_AUDIO = 1;
        // 普通文字
        public static final int TYPE_GeneralMsg = 2;
    }

    public static final String FROM = "Froms";
    public static final String TO = "Tos";
    public static final String MSGTYPE = "MsgTypes";
    public static final String AUDIOERROR = "IsAudioErrors";
    public static final String FILENAME = "FileNames"; // 消息有文件
    public static final String MSGID = "Msgids";
    public static final String TYPE = "Types";
    public static final String BODY = "Bodys";
    public static final String OFFLINE = "Offlines";
    /**
     * Name of the packet property that carries the timestamp; unlike the other constants, it is
     * not a column name.
     */
    public static final String PROPERTY_DATE = "datetime";
    public static final String DATETIME = "DateTimes";

    @Column(name = "MsgTypes")
    private int msgType;
    @Column(name = "IsAudioErrors")
    private boolean audioError;// 判断语音下载时是否是错误的
    @Column(name = "FileNames")
    private String fileName;// 音频下载文件位置
    @Column(name = "Msgids")
    private String msgId;
    @Column(name = "Tos")
    private String to;
    @Column(name = "Froms")
    private String from;
    @Column(name = "Types")
    private String type;
    @Column(name = "Bodys")
    private String body;
    @Column(name = "Offlines")
    private String offline;
    // 时间戳消息记录的时间
    @Column(name = "DateTimes")
    private long dateTime;

    /**
     * The packet must be a Message, and both from and to must contain '@'. Otherwise indexOf
     * returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException. The "datetime"
     * property is cast straight to Long, so it must have been set as a Long; when absent, the time
     * is 0. msgType, audioError, fileName and offline keep their defaults.
     */
    public MessageTable(Packet packet) {
        super();
        Message message = (Message) packet;
        setMsgId(message.getPacketID());
        String from = message.getFrom();
        setFrom(from.substring(0, from.indexOf("@")));
        String to = message.getTo();
        setTo(to.substring(0, to.indexOf("@")));
        setBody(message.getBody());
        setType(message.getType().toString());
        Object date = message.getProperty(PROPERTY_DATE);
        if (date != null) {
            setDateTime((Long) date);
        } else {
            setDateTime(0);
        }

    }
    
    
    /**
     * Copies every column field, so a subclass row built from it carries the same message. The
     * ActiveAndroid id is not copied, so saving the copy inserts a new row.
     */
    public MessageTable(MessageTable other) {
        super();
        this.body = other.body;
        this.dateTime = other.dateTime;
        this.from = other.from;
        this.msgId = other.msgId;
        this.offline = other.offline;
        this.to = other.to;
        this.type = other.type;
        this.msgType = other.msgType;
        this.audioError = other.audioError;
        this.fileName = other.fileName;
    }

    /**
     * ActiveAndroid needs this no-argument constructor to create instances when loading rows.
     */
    public MessageTable() {
        super();
    }

    public String getBody() {
        return body;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgtype() {
        return msgType;
    }

    public String getOffline() {
        return offline;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public boolean isAudioError() {
        return audioError;
    }

    public void setAudioError(boolean audioError) {
        this.audioError = audioError;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgtype(int msgtype) {
        this.msgType = msgtype;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MessageTable [msgType=" + msgType + ", audioError="
                + audioError + ", fileName=" + fileName + ", msgId=" + msgId
                + ", to=" + to + ", from=" + from + ", type=" + type
                + ", body=" + body + ", offline=" + offline + ", dateTime="
                + dateTime + "]";
    }
}
