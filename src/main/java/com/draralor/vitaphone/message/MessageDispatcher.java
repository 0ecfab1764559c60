/*
 * Fans each received batch out to every callback registered under a string key. Registering again
 * under an existing key replaces the earlier callback.
 */
package com.draralor.vitaphone.message;

import com.draralor.vitaphone.bean.MessageBean;
import com.lordavik.im.chat.message.MessageCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDispatcher implements MessageCallback {
    private Map<String, MessageCallback> listeners =new HashMap<String, MessageCallback>();

    public void unregister(String key) {
        listeners.remove(key);
    }

    public void register(String key, MessageCallback messageListener) {
        listeners.put(key, messageListener);
    }

    @Override
    public void onMessagesReceived(List<MessageBean> messages) {
        // The loop runs over a copy of the keys, so a callback that registers or unregisters on
        // this thread does not break iteration. A key removed mid-loop returns null and is
        // skipped.
        for (String key: listeners.keySet().toArray(new String[]{})) {
            MessageCallback listener = listeners.get(key);
            if (null != listener) {
                listener.onMessagesReceived(messages);
            }
        }
    }

    private static final String TAG = MessageDispatcher.class.getSimpleName();
}
