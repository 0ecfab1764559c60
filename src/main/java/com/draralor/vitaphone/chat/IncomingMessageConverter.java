/*
 * Turns a received Smack message into a MessageHistoryTable row, branching first on whether the
 * sender equals the configured service name and then on the message subject. Service messages
 * (friend invitations, friend acceptances, measurement-data pushes) take their sender from an XML
 * bean parsed from the body. Other messages take the sender from the part of getFrom() before the
 * first "@". Most branches also save the row and pass the raw body to MessageNotificationManager
 * through enqueueNotification. Converting the same message twice would therefore save and notify
 * twice. MessageReceiver reads the returned row's type to decide whether to record and dispatch
 * it.
 */
package com.draralor.vitaphone.chat;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;
import com.draralor.vitaphone.bean.FriendAcceptTable;
import com.draralor.vitaphone.bean.FriendInvitBean;
import com.draralor.vitaphone.bean.FriendMeasureDataPushBean;
import com.draralor.vitaphone.bean.MeasurePushEcgTable;
import com.draralor.vitaphone.bean.MeasurePushHrvTable;
import com.draralor.vitaphone.bean.MeasurePushNibpTable;
import com.draralor.vitaphone.util.DevicePrefs;
import com.bravitec.app.support.Logger;

import org.jivesoftware.smack.packet.Message;

/**
 * 转换从XMPP Service接收到的消息
 * 
 */
public class IncomingMessageConverter {
    private static final String TAG = IncomingMessageConverter.class.getSimpleName();

    private Context context;
    /**
     * Read once in the constructor, so isFromService always compares against the resource value as
     * it was when this converter was built.
     */
    private String xmppServiceName;

    public IncomingMessageConverter(Context context) {
        this.context = context;
        this.xmppServiceName = context.getString(R.string.xmpp_service_name);
    }

    /**
     * Wraps the four values in a BroadcastMessage and hands it to the MessageNotificationManager
     * singleton. Service branches pass the trimmed accounts stored on the row, while the friend
     * branches below pass the full JIDs.
     */
    private void enqueueNotification(String from, String to, String body, int type) {
        MessageNotificationManager.BroadcastMessage message = new MessageNotificationManager.BroadcastMessage();
        message.setBody(body);
        message.setFrom(from);
        message.setTo(to);
        message.setType(type);

        MessageNotificationManager.getInstance().dispatchMessage(message);
    }

    /**
     * Returns true only when getFrom() equals the xmpp_service_name string exactly. A null message gives
     * false.
     */
    private boolean isFromService(Message message) {
        boolean rs = false;
        if (message != null) {
            String from = message.getFrom();
            if (TextUtils.equals(xmppServiceName, from)) {
                rs = true;
            }
        }

        return rs;
    }

    /**
     * Returns null only for a null message. Otherwise it always returns a new row with send set to
     * false. Fields that a branch does not set, such as msgType for an unmatched service subject,
     * keep MessageHistoryTable's defaults.
     */
    public MessageHistoryTable convert(Message message) {
        MessageHistoryTable chatMessage = null;
        if (message != null) {
            chatMessage = new MessageHistoryTable();
            // The property is read as a String and parsed with Long.valueOf, so "12345" becomes
            // 12345L. An absent property gives 0, and a non-numeric value throws
            // NumberFormatException out of convert.
            String sendTime = (String) message.getProperty("message_send_time");
            chatMessage.setDateTime(sendTime != null ? Long.valueOf(sendTime) : 0);

            chatMessage.setBody(message.getBody());
            // Keeps only the local part of the recipient, so "alice@host/res" becomes "alice". The
            // service branches may overwrite this with an account from the parsed XML.
            chatMessage.setTo(message.getTo().split("@")[0]);
            chatMessage.setSend(false);

            // Despite the variable name, this holds the subject, which carries the event name that
            // selects the branch.
            String body = message.getSubject();
            if (isFromService(message)) {
                chatMessage.setMsgFrom(MessageHistoryTable.FROM_SYSTEM);

                // If the invitation XML fails to parse, the row keeps no sender or type and
                // nothing is saved or notified. Even on success this branch does not call save().
                if (TextUtils.equals(body, "INVITATION_INIT")) {// 好友请求

                    FriendInvitBean serverMessage = FriendInvitBean
                            .createBeanFromXml(message.getBody());
                    if (serverMessage != null) {
                        chatMessage.setFrom(serverMessage.getInvitAccount());
                        chatMessage.setTo(serverMessage.getMyAccount());

                        chatMessage.setMsgType(MessageHistoryTable.TYPE_INVITATION_INIT);

                        // Flags the invited account, taken from the XML rather than from the
                        // message's recipient, as having a new friend request.
                        DevicePrefs.setNewFriend(serverMessage.getMyAccount(), true);
                        enqueueNotification(chatMessage.getFrom(), chatMessage
                                .getTo(), message.getBody(),
                                MessageHistoryTable.TYPE_INVITATION_INIT);
                    }
                } else if (TextUtils.equals(body, "INVITATION_ACCEPTED")) {// 好友同意

                    Logger.info(TAG, "消息来源于好友同意信息");
                    FriendAcceptTable table = FriendAcceptTable
                            .createFromXml(message.getBody());
                    // Picks the other party as the sender. For example, with to "bob", acceptFrom
                    // "alice" and acceptTo "bob", from becomes "alice". With to "alice", from
                    // becomes "bob".
                    if (TextUtils.equals(chatMessage.getTo(), table.getFriendAcceptTo())) {
                        chatMessage.setFrom(table.getFriendAcceptFrom());
                    } else {
                        chatMessage.setFrom(table.getFriendAcceptTo());
                    }

                    chatMessage.setMsgType(MessageHistoryTable.TYPE_INVITATION_ACCEPTED);

                    // 保存同意的好友数据入库
                    chatMessage.save();
                    enqueueNotification(chatMessage.getFrom(), chatMessage
                            .getTo(),
                            message.getBody(),
                            MessageHistoryTable.TYPE_INVITATION_ACCEPTED);
                }else if (body != null && body.contains("MDATA_PUSH:")) {// 测量数据推送
                    // The check above is a case-sensitive contains, so only subjects holding
                    // "MDATA_PUSH:" in that case reach here. These three tests are exact but
                    // case-insensitive, and any other such subject, for example
                    // "MDATA_PUSH:OTHER", falls through to the generic bean.
                    if("MDATA_PUSH:ECG".equalsIgnoreCase(body)){
                        MeasurePushEcgTable table = MeasurePushEcgTable
                                .createBeanFromXML(message.getBody());
                        // A failed parse leaves the sender unset, but the row is still typed,
                        // saved and notified.
                        if (table != null) {
                            chatMessage.setFrom(table.getMsgFrom());
                        }
                        chatMessage.setMsgType(MessageHistoryTable.TYPE_MDATA_PUSH_ECG);
                        chatMessage.save();
                        enqueueNotification(chatMessage.getFrom(), chatMessage.getTo(), message.getBody(),
                                        MessageHistoryTable.TYPE_MDATA_PUSH_ECG);
                    } else if("MDATA_PUSH:HRV".equalsIgnoreCase(body)){
                        MeasurePushHrvTable table = MeasurePushHrvTable
                                .createFromXML(message.getBody());
                        if (table != null) {
                            chatMessage.setFrom(table.getMsgFrom());
                        }
                        chatMessage.setMsgType(MessageHistoryTable.TYPE_MDATA_PUSH_HRV);
                        chatMessage.save();
                        enqueueNotification(chatMessage.getFrom(), chatMessage.getTo(), message.getBody(),
                                        MessageHistoryTable.TYPE_MDATA_PUSH_HRV);
                    } else if("MDATA_PUSH:NIBP".equalsIgnoreCase(body)){
                        MeasurePushNibpTable table = MeasurePushNibpTable
                                .createBeanFromXML(message.getBody());
                        if (table != null) {
                            chatMessage.setFrom(table.getMsgFrom());
                        }
                        chatMessage.setMsgType(MessageHistoryTable.TYPE_MDATA_PUSH_NIBP);
                        chatMessage.save();
                        enqueueNotification(chatMessage.getFrom(), chatMessage.getTo(), message.getBody(),
                                        MessageHistoryTable.TYPE_MDATA_PUSH_NIBP);
                    } else {
                        // Unlike the three typed pushes, a null parse here skips the type, the
                        // save and the notification.
                        FriendMeasureDataPushBean bean = FriendMeasureDataPushBean.createBeanFormXml(message.getBody());
                        if (bean != null){
                            chatMessage.setFrom(bean.getMsgFrom());
                            chatMessage.setMsgType(MessageHistoryTable.TYPE_MDATA_PUSH_THREAD);
                            chatMessage.save();
                            enqueueNotification(chatMessage.getFrom(), chatMessage.getTo(), message.getBody(),
                                            MessageHistoryTable.TYPE_MDATA_PUSH_THREAD);
                        }
                    }
                }

            } else {
                // Friend messages use the local part of the sender, so "bob@host/res" becomes
                // "bob".
                chatMessage.setFrom(message.getFrom().split("@")[0]);
                if (TextUtils.equals(body, "DOCTOR_ADVICE")) {

                    chatMessage.setMsgFrom(MessageHistoryTable.FROM_FRIEND);
                    chatMessage.setMsgType(MessageHistoryTable.TYPE_DOCTOR_ADVICE);

                    chatMessage.save();

                    // These notifications pass the full getFrom() and getTo() values, not the trimmed
                    // accounts.
                    enqueueNotification(message.getFrom(), message.getTo(),
                            message.getBody(),
                            MessageHistoryTable.TYPE_DOCTOR_ADVICE);
                } else if (TextUtils.equals(body, "OVER_SERVER_FORM_DOCTOR")) {
                    // Only the type is set. There is no save, no notification and no msgFrom, and
                    // MessageReceiver skips recording and dispatching rows of this type.
                    chatMessage.setMsgType(MessageHistoryTable.TYPE_OVER_SERVER_FORM_DOCTOR);
                } else if (TextUtils.equals(body, "DOCTOR_GRADE_CONTEXT")) {
                    // This type is notified but never saved.
                    chatMessage.setMsgFrom(MessageHistoryTable.FROM_FRIEND);
                    chatMessage.setMsgType(MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT);

                    enqueueNotification(message.getFrom(), message.getTo(),
                            message.getBody(),
                            MessageHistoryTable.TYPE_DOCTOR_GRADE_CONTEXT);
                } else {
                    // Any other subject, including null, is stored and notified as a plain text
                    // message from a friend.
                    chatMessage.setMsgFrom(MessageHistoryTable.FROM_FRIEND);
                    chatMessage.setMsgType(MessageHistoryTable.TYPE_TEXT);

                    chatMessage.save();

                    enqueueNotification(message.getFrom(), message.getTo(),
                            message.getBody(), MessageHistoryTable.TYPE_TEXT);

                }
            }
        }

        return chatMessage;
    }

}
