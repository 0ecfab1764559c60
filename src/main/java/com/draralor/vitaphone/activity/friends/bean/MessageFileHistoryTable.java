/*
 * Records the transfer state of a file sent between two users, stored by ActiveAndroid in the
 * MessageFileHistoryTables table and linked to one MessageHistoryTable row through its
 * MessageHistoryTable column. Rows are created through the setters and save. updateHistoryTable
 * later rewrites the State of the matching rows in one SQL update, matched on sender, receiver and
 * checksum. MessageHistoryTable.getMessageFileHistoryTable reads the link back from the other
 * side.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

//历史表
@Table(name = "MessageFileHistoryTables")
public class MessageFileHistoryTable extends Model {
    public static final String FROM = "Froms";
    public static final String TO = "Tos";
    public static final String CHECKSUM = "Checksum";
    public static final String FILENAME = "FileName";
    public static final String STATE = "State";
    public static final String RECORDTIME = "RecordTime";

    // 定义状态标识
    public static final int UPLOADERROR = 1;// 上传失败
    public static final int UPLOADSUCESS = 2;// 上传成功
    /**
     * 0 is also the int default, so a row saved without calling setState reads as UPLOADWAIT.
     */
    public static final int UPLOADWAIT = 0;// 记录已保存到数据库，还未上传

    @Column(name = "Froms")
    private String from;
    @Column(name = "Tos")
    private String to;
    @Column(name = "Checksum")
    private String checksum;
    @Column(name = "FileName")
    private String fileName;
    @Column(name = "State")
    private int state;
    @Column(name = "RecordTime")
    private int recordTime;

    @Column(name = "MessageHistoryTable")
    private MessageHistoryTable messageHistoryTable;


    /**
     * 更新上传状态
     *
     * @param type
     * @param checkSum
     * @param froms
     * @param tos
     */
    public static void updateHistoryTable(int type, String checkSum,
                                          String froms, String tos) {
        // Only the part before the first '@' is compared, the same trimming MessageHistoryTable
        // applies. A value without '@' is used whole, and a null argument throws
        // NullPointerException.
        String from = froms.split("@")[0];
        String to = tos.split("@")[0];
        String state = type + "";
        // Every row with the same sender, receiver and checksum gets the new state; if none match,
        // nothing changes and no error is raised. The state is bound as a decimal string, e.g.
        // UPLOADSUCESS becomes "2".
        new Update(MessageFileHistoryTable.class).set(STATE + "=?", state)
                .where(FROM + "=? and " + TO + "=? and " + CHECKSUM + "=?",
                        from, to, checkSum).execute();


    }


    public String getChecksum() {
        return checksum;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFrom() {
        return from;
    }

    public MessageHistoryTable getMessageHistoryTable() {
        return messageHistoryTable;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public int getState() {
        return state;
    }

    public String getTo() {
        return to;
    }
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessageHistoryTable(MessageHistoryTable messageHistoryTable) {
        this.messageHistoryTable = messageHistoryTable;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
