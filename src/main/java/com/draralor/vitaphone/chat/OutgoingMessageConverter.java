/*
 * Converts a message the user sent into a saved MessageHistoryTable row marked as sent. It keeps
 * the body, the local parts of sender and recipient, and the send-time property. The row is typed
 * PATIENT_GRADE_RESULT when the subject matches that name and TEXT otherwise.
 */
package com.draralor.vitaphone.chat;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;

import org.jivesoftware.smack.packet.Message;

/**
 * 转换发送到XMPP Server的消息
 * 
 */
public class OutgoingMessageConverter {
    private static final String TAG = OutgoingMessageConverter.class.getSimpleName();

    public OutgoingMessageConverter(Context context) {

    }

    /**
     * Returns null only for a null packet. Every other packet is saved, whatever its subject.
     */
    public MessageHistoryTable convert(Message packet) {
        MessageHistoryTable chatMessage = null;
        if (packet != null) {
            chatMessage = new MessageHistoryTable();

            chatMessage.setBody(packet.getBody());
            chatMessage.setFrom(packet.getFrom().split("@")[0]);
            chatMessage.setTo(packet.getTo().split("@")[0]);
            chatMessage.setSend(true);

            // Parsed the same way as on the incoming path, so a missing property gives 0 and a
            // non-numeric value throws NumberFormatException.
            String sendTime = (String) packet.getProperty("message_send_time");
            chatMessage.setDateTime(sendTime != null ? Long.valueOf(sendTime)
                    : 0);

            String body = packet.getSubject();
            if (TextUtils.equals(body,
                    "PATIENT_GRADE_RESULT")) {
                chatMessage
                        .setMsgType(MessageHistoryTable.TYPE_PATIENT_GRADE_RESULT);
            } else {
                chatMessage.setMsgType(MessageHistoryTable.TYPE_TEXT);
            }

            chatMessage.save();
        }

        return chatMessage;
    }
}
