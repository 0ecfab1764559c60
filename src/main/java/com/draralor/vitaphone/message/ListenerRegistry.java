/*
 * Implements MessageHandler while keeping a string-keyed map of further MessageHandler instances.
 */
package com.draralor.vitaphone.message;

import com.lordavik.im.chat.message.MessageHandler;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry implements MessageHandler {
    private Map<String, MessageHandler> listeners = new HashMap<String, MessageHandler>();
}
