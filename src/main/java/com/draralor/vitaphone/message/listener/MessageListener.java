/*
 * Callback contract that receives one MessageBean on arrival and another on sending.
 */
package com.draralor.vitaphone.message.listener;

import com.draralor.vitaphone.bean.MessageBean;

public interface MessageListener {
    void onMessageReceived(MessageBean message);

    void onMessageSent(MessageBean message);
}
