/*
 * Creates MessageBean objects and sends or resends them with a timeOut argument, reporting
 * progress to a MessageListener; a MessageHandler can also be installed on it.
 */
package com.lordavik.im.chat.message;

import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.listener.MessageListener;

public interface MessageSender {
    void setMessageHandler(MessageHandler messageHandler);

    void sendMessage(MessageBean message, long timeOut, MessageListener listener);

    MessageBean createMessage(String msgId, String from,String to, String body,
                              long msgLen, long timestamp, MessageListener stateListener);

    void resendMessage(MessageBean oldMsg, long timeOut, MessageListener listener);
}
