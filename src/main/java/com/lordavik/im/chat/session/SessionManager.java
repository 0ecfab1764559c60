/*
 * Creates a conversation session and reports the count of unread messages.
 */
package com.lordavik.im.chat.session;

public interface SessionManager {
    void createSession(String accountEdit, String conversationType, SessionCallback callback);
    int getUnreadCount(boolean onlyUnread);
}
