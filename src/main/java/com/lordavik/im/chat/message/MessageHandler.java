/*
 * Marker interface with no methods; MessageSender.setMessageHandler accepts any implementation of
 * it.
 */
package com.lordavik.im.chat.message;

public interface MessageHandler {
}
