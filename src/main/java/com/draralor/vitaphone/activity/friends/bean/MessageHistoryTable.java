/*
 * Stores one chat history entry per row in MessageHistoryTables via ActiveAndroid. Text messages
 * come from Smack packets, and voice, picture or file transfers come from TransferRecord objects.
 * The static save methods copy addresses (trimmed at '@'), body, type and time into a new row and
 * save it. updataMessageHistoryTableBody later rewrites the body of transfer rows, found by
 * sender, receiver and the peer JID that saveFileHistoryTable put in the ChechSums column. Rows in
 * MeasureEcgTable, FriendAcceptTable and MessageFileHistoryTable point back to a row here and are
 * fetched with getMany on their MessageHistoryTable column.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;
import com.draralor.vitaphone.activity.friends.adapter.MessageAdapter;
import com.draralor.vitaphone.bean.FriendAcceptTable;
import com.draralor.vitaphone.bean.MeasureEcgTable;
import com.draralor.vitaphone.chat.TransferRecord;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

//历史表
@Table(name = "MessageHistoryTables")
public class MessageHistoryTable extends Model {

    public static final String FROM = "Froms";
    public static final String TO = "Tos";
    public static final String MSGTYPE = "MsgTypes";
    public static final String ISSEND = "IsSends";
    public static final String BODY = "Bodys";
    public static final String DATETIME = "DateTimes";
    public static final String CHECKSUM = "ChechSums";
    public static final String FILEPAHT = "FilePaths";

    /**
     * Values stored in MsgTypes. This numbering is separate from MessageTable.MessageType, where 1
     * means audio rather than text.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_PICTURE = 4;
    public static final int TYPE_VIDEO = 5;

    // 透传消息类型， 区分 体温血氧等
    public static final int TYPE_MDATA_PUSH_ECG = 20;
    public static final int TYPE_MDATA_PUSH_HRV = 21;
    public static final int TYPE_MDATA_PUSH_NIBP = 22;
    public static final int TYPE_MDATA_PUSH_SPO2 = 23;
    public static final int TYPE_MDATA_PUSH_TEMP = 24;
    public static final int TYPE_MDATA_PUSH_THREAD = 25;

    /**
     * 好友关系消息类型
     */
    // 发送好友申请
    public static final int TYPE_INVITATION_INIT = 10;
    // 接受好友申请
    public static final int TYPE_INVITATION_ACCEPTED = 11;

    public static final int TYPE_DOCTOR_ADVICE = 30;
    public static final int TYPE_DOCTOR_GRADE_CONTEXT = 31;
    public static final int TYPE_PATIENT_GRADE_RESULT = 32;

    /**
     * 通讯过程中的解除关系消息
     */
    public static final int TYPE_OVER_SERVER_FORM_DOCTOR = 40;

    public static final int TYPE_OVER_SERVER_FORM_PATIENT = 41;
    public static final int TYPE_OVER_SERVER_FORM_DOCTOR_BUT_PATIENT_NOT = 42;
    
    /**
     * Values for msgFrom. Only saveFileHistoryTable sets one (FROM_FRIEND), so rows saved by the
     * text save methods keep the int default 0.
     */
    public  static  final int  FROM_SYSTEM  = 1;
    public  static  final int  FROM_FRIEND  = 2;

	@Column(name = "Froms")
	private String from;
	@Column(name = "Tos")
	private String to;
	@Column(name = "MsgTypes")
	private int msgType;

	@Column(name = "IsSends")
	private boolean isSend;

	@Column(name = "Bodys")
	private String body;
	// 时间戳消息记录的时间
	@Column(name = "DateTimes")
	private long dateTime;
	
	@Column(name = "ChechSums")
	private String checkSum;
	
	 //消息来源
    @Column(name="MsgFrom")
    private  int  msgFrom;
    
    @SuppressWarnings({ "unchecked", "unused" })
    public List<MeasureEcgTable> getValueTables(){
        return getMany(MeasureEcgTable.class, "MessageHistoryTable");
    }
	
    
	@Column(name = "FilePaths")
	private String filePath;

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public String getFrom() {
		return from;
	}
	
	public boolean isSend() {
		return isSend;
	}

	public String getBody() {
		return body;
	}

	public long getDateTime() {
		return dateTime;
	}
	


	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public FriendAcceptTable getFriendAcceptTable(){
        @SuppressWarnings("unchecked")
        List<FriendAcceptTable> friendAcceptTables=getMany(FriendAcceptTable.class, "MessageHistoryTable");
        // Only the first linked row is returned; the result is null when getMany gives null or an
        // empty list.
        return (friendAcceptTables!=null&&friendAcceptTables.size()>0)?friendAcceptTables.get(0):null;
    }
	
    public MessageFileHistoryTable getMessageFileHistoryTable(){
        @SuppressWarnings("unchecked")
        List<MessageFileHistoryTable> MessageFileHistoryTable=getMany(MessageFileHistoryTable.class, "MessageHistoryTable");
        return (MessageFileHistoryTable!=null&&MessageFileHistoryTable.size()>0)?MessageFileHistoryTable.get(0):null;
    }
    
    private static  void saveMessageToDBFromSystem(){
    }
    
    private  static  void  saveMessageToDBFromFriend(){
    }

    public int getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(int msgFrom) {
        this.msgFrom = msgFrom;
    }
    
    /**
     * 接收到普通文本消息之后的保存
     */
    public static void saveGennalRecieveHistoryMessageToDB(Packet message) {
        // The packet must be a Message, otherwise the cast throws ClassCastException. Its from and
        // to must be non-null, since both are split at '@'.
        Message msg = (Message) message;
        MessageHistoryTable record = new MessageHistoryTable();
        record.setBody(msg.getBody());
        record.setFrom(msg.getFrom().split("@")[0]);
        record.setTo(msg.getTo().split("@")[0]);
        record.setMsgType(MessageHistoryTable.TYPE_TEXT);
        record.setSend(false);
        // The send time travels as a String property parsed with Long.valueOf, so a non-numeric
        // value throws NumberFormatException and a missing property stores 0.
        Object dateTime = msg.getProperty("message_send_time");
        record.setDateTime(dateTime != null ? Long
                .valueOf((String) dateTime) : 0);
        record.save();
    }
    
    /**
     * 发送普通文本消息之后的保存
     */
    public static MessageHistoryTable saveGennalSendHistoryMessageToDB(Packet message) {
        // Same steps as saveGennalRecieveHistoryMessageToDB, except isSend is true and the saved
        // row is returned so the caller can use its assigned id.
        Message msg = (Message) message;
        MessageHistoryTable record = new MessageHistoryTable();
        record.setBody(msg.getBody());
        record.setFrom(msg.getFrom().split("@")[0]);
        record.setTo(msg.getTo().split("@")[0]);
        record.setMsgType(MessageHistoryTable.TYPE_TEXT);
        record.setSend(true);
        Object dateTime = msg.getProperty("message_send_time");
        record.setDateTime(dateTime != null ? Long
                .valueOf((String) dateTime) : 0);
        record.save();
        return record;
    }
    
    /**
     * 按传输结果更新语音或图片消息的内容
     */
    public static void updataMessageHistoryTableBody(TransferRecord record, boolean type){
        String body = "";
        // Sender and receiver are trimmed at '@' to match how saveFileHistoryTable stored them.
        // The peer JID serves as the checksum key because saveFileHistoryTable wrote that value
        // into ChechSums.
        String froms = record.getFromJid().split("@")[0];
        String tos = record.getToJid().split("@")[0];
        Integer msgtype = record.getMsgType();
        String service = record.getPeerJid();
        // type chooses the second argument of the MessageAdapter builders: true passes 0, false
        // passes 1. For audio the duration is parsed from the session id, the same value
        // saveFileHistoryTable stored as the body. Any other message type leaves body empty, and
        // that empty string is still written.
        if (msgtype == TYPE_AUDIO) {
            int sec = MessageAdapter.parseSeconds(record.getSessionId());
            if (type) {
                body = MessageAdapter.buildBarErrorSec(0, 0, sec);
            } else {
                body = MessageAdapter.buildBarErrorSec(0, 1, sec);
            }
        } else if (msgtype == TYPE_PICTURE) {
            if (type) {
                body = MessageAdapter.buildBarError(0, 0);
            } else {
                body = MessageAdapter.buildBarError(0, 1);
            }
        }
        // Every row matching sender, receiver and checksum receives the same body; no match means
        // no change.
        new Update(MessageHistoryTable.class).set(BODY + "=?",
                body).where(FROM + "=? and " + TO + "=? and " + CHECKSUM + "=?", froms, tos, service).execute();
       
    }
    
    /**
     * 保存上传过程中的状态
     * 
     * @param message
     */
    public static void saveFileHistoryTable(TransferRecord message) {
        MessageHistoryTable record = new MessageHistoryTable();
        String tos = message.getToJid().split("@")[0];
        String from = message.getFromJid().split("@")[0];
        // The session id becomes the body and the peer JID becomes the checksum;
        // updataMessageHistoryTableBody relies on the latter to find this row again.
        String service = message.getSessionId();

        record.setBody(service);
        // Uses the local clock at save time, whereas the text save methods take the time from the
        // message property.
        record.setDateTime(System.currentTimeMillis());
        record.setFrom(from);
        record.setTo(tos);
        record.setMsgType(message.getMsgType());
        record.setSend(message.isSend());
        record.setMsgFrom(MessageHistoryTable.FROM_FRIEND);
        record.setFilePath(message.getFileName());
        String checkSum = message.getPeerJid();
        record.setCheckSum(checkSum);
        record.save();
    }
    
}
