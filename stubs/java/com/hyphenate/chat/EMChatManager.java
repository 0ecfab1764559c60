/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the chat manager of
 * EMClient. sendMessage delivers a message in-process to its receiver's message listeners.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    void reset() {
        listeners.clear();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Sends the message to its receiver (see EMClient for when it arrives). */
    public void sendMessage(EMMessage message) {
        final EMMessage received = message.received();
        client.deliverTo(received.getTo(), new EMClient.Delivery() {
            @Override
            public void deliver(EMClient client) {
                List<EMMessage> messages = Collections.singletonList(received);
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(messages);
                }
            }
        });
    }
}
