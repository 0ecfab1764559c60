/*
 * Keeps one conversation-list row per sender and receiver pair, holding the latest message copied
 * from MessageTable plus an unread counter. saveAndUpdateCount replaces the pair's row on each
 * incoming packet and raises the counter. cleanCountByFromUserName resets the counter to zero, and
 * getAllMessageItemsFromDB lists the rows addressed to one user.
 */
package com.draralor.vitaphone.activity.friends.bean;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;

@Table(name = "MessageListTables")
public class MessageListTable extends MessageTable {

    public static final String MSGCOUNT = "MsgCounts"; 
    
    @Column(name = "MsgCounts")
    private int msgCount;
    
    public MessageListTable() {
        super();
    }

    public MessageListTable(MessageTable other) {
        super(other);
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
    
    public static void cleanCountByFromUserName(String username, String myUserName){
        if(username == null || username.equals("") || myUserName == null || myUserName.equals("")){
            return;
        }
        // Only the counter for messages from username to myUserName is reset; null or empty names
        // return without touching the database.
        new Update(MessageListTable.class).set("MsgCounts=?", 0).where("Tos=? and Froms=?", myUserName, username).execute();
    }
    
    public static List<MessageListTable> getAllMessageItemsFromDB(String targetUserName){
        return new Select().from(MessageListTable.class).where("Tos=?",targetUserName).execute();
    }
    
    
    public static void saveAndUpdateCount(Packet packet) {
        if (packet != null) {
            // Built through MessageTable's packet constructor, so the same '@' and date property
            // preconditions apply; the type is then forced to TYPE_GeneralMsg.
            MessageTable mt = new MessageTable(packet);
            mt.setMsgtype(MessageType.TYPE_GeneralMsg);
            
            List<MessageListTable> datas = new Select().from(MessageListTable.class)
                    .where("Tos=?", mt.getTo()).and("Froms=?", mt.getFrom()).execute();
            if (datas.size() == 0) {
                MessageListTable messageTable = new MessageListTable(mt);
                messageTable.setMsgCount(1);
                messageTable.save();
            } else {
                // The old row is deleted and a fresh row saved with the new message and count+1,
                // e.g. a stored count of 3 becomes 4. Only the first match is removed, and the
                // copy constructor does not carry msgCount, hence setMsgCount.
                int size = datas.get(0).getMsgCount();
                int count = size + 1;
                datas.get(0).delete();
                MessageListTable messageTable = new MessageListTable(mt);
                messageTable.setMsgCount(count);
                messageTable.save();
            }
        }
    }

    @Override
    public String toString() {
        return "MessageListTable [msgCount=" + msgCount + "]";
    }
}
