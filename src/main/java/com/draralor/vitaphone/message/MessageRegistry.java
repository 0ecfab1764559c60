/*
 * Holds one chat message callback per friend account in a static map that the whole process
 * shares; register is the only way to change it.
 */
package com.draralor.vitaphone.message;

import com.lordavik.im.chat.message.MessageCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the message callback of each open chat by the friend's account. A second register with
 * the same account replaces the earlier callback.
 */
public class MessageRegistry {
    private static Map<String, MessageCallback> callbacks = new HashMap<String, MessageCallback>();

    public static void register(String account, MessageCallback callback) {
        callbacks.put(account, callback);
    }
}
