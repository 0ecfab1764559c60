/*
 * Abstracts an IM backend that is initialised with an Android Context and reports connection,
 * message and contact events to the callbacks attached to it.
 */
package com.lordavik.im.chat;

import android.content.Context;

import com.lordavik.im.chat.contact.ContactListener;
import com.lordavik.im.chat.message.MessageCallback;

public interface ChatSdk {
    void init2(Context context);
    void setConnectionListener(ConnectionCallback callback);
    void addMessageListener2(MessageCallback callback);
    void setContactListener2(ContactListener contactListener);
}
