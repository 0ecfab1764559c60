/*
 * Receives a batch of incoming messages already converted to MessageBean objects.
 */
package com.lordavik.im.chat.message;

import com.draralor.vitaphone.bean.MessageBean;

import java.util.List;

public interface MessageCallback {
    void onMessagesReceived(List<MessageBean> messages);
}
