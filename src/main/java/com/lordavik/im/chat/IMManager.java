/*
 * Facade that builds one huanxin implementation of each chat interface plus three listener hubs,
 * and forwards its public calls to them, mostly unchanged. The expected order is init first, then
 * the register* methods that attach the hubs to the SDK or sender. Per-id callbacks are added to
 * the hubs through setMessageListener and setContactListener.
 */
package com.lordavik.im.chat;

import android.content.Context;

import com.draralor.vitaphone.bean.MessageBean;
import com.draralor.vitaphone.message.ListenerRegistry;
import com.draralor.vitaphone.message.MessageDispatcher;
import com.draralor.vitaphone.message.CompositeImListener;
import com.draralor.vitaphone.message.listener.MessageListener;
import com.lordavik.im.chat.contact.ContactListener;
import com.lordavik.im.chat.contact.FriendManager;
import com.lordavik.im.chat.contact.FriendOperationCallback;
import com.lordavik.im.chat.contact.FriendsCallback;
import com.lordavik.im.chat.contact.LoginCallback;
import com.lordavik.im.chat.contact.ResultCallback;
import com.lordavik.im.chat.message.MessageCallback;
import com.lordavik.im.chat.message.MessageSender;
import com.lordavik.im.chat.session.SessionCallback;
import com.lordavik.im.chat.session.SessionManager;
import com.lordavik.im.huanxin.HuanxinChatSdk;
import com.lordavik.im.huanxin.friend.FriendsManagerImpl;
import com.lordavik.im.huanxin.message.MessageSenderImpl;
import com.lordavik.im.huanxin.session.LoginManagerImpl;

public class IMManager {

    private ChatSdk chatSdk;
    private SessionManager sessionManager;
    private FriendManager friendManager;
    private MessageSender messageSender;

    private CompositeImListener vitaPhoneHelper;
    private MessageDispatcher messageHelper;
    private ListenerRegistry dataLoader;

    /**
     * Lazily created by getInstance.
     */
    private static IMManager instance;

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * The constructor is public, so a separately built instance gets its own SDK wrapper, managers
     * and hubs and does not see listeners registered on another instance.
     */
    public IMManager() {
        chatSdk = new HuanxinChatSdk();
        sessionManager = new LoginManagerImpl();
        friendManager = new FriendsManagerImpl();
        messageSender = new MessageSenderImpl();

        vitaPhoneHelper = new CompositeImListener();
        messageHelper = new MessageDispatcher();
        dataLoader = new ListenerRegistry();
    }

    public MessageBean createMessage(String msgId, String from,String to, String body,
                                     long msgLen, long timestamp, MessageListener stateListener) {
        return messageSender.createMessage(msgId, from, to, body, msgLen, timestamp, stateListener);
    }

    /**
     * Must run before registerVitaListener and registerMessageListener, because HuanxinChatSdk
     * attaches their listeners through EMClient, which this call initialises.
     */
    public void init(Context context) {
        chatSdk.init2(context);
    }

    public void sendMessage(MessageBean message, long time, MessageListener statusListener) {
        messageSender.sendMessage(message, time, statusListener);
    }

    public void setConnectionListener(ConnectionCallback callback) {
        chatSdk.setConnectionListener(callback);
    }

    /**
     * Each call starts a new thread and runs friendManager.loadFriends on it, so this returns at
     * once and FriendsCallback may be invoked off the caller's thread.
     */
    public void loadFriends(final FriendsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                friendManager.loadFriends(callback);
            }
        }).start();
    }

    /**
     * Only unregisters this id from the message dispatcher; no stored conversation data is touched
     * here.
     */
    public void clearConversation(String accountEdit) {
        messageHelper.unregister(accountEdit);
    }

    /**
     * Registers callback under id on the dispatcher, which the SDK only calls once
     * registerMessageListener has attached it.
     */
    public void setMessageListener(String id, MessageCallback callback) {
        messageHelper.register(id, callback);
    }

    /**
     * Adds listener under this id to the composite hub, which hears SDK contact events only after
     * registerVitaListener.
     */
    public void setContactListener(String MessageBeanerId, ContactListener listener) {
        vitaPhoneHelper.addListener(MessageBeanerId, listener);
    }

    public void login(String id, LoginCallback callback) {
        friendManager.login(id, callback);
    }

    public void addFriend(String key, String to, FriendOperationCallback callback) {
        friendManager.addFriend(key, to, callback);
    }

    public void addFriendWithResult(String from, String to, ResultCallback callback) {
        friendManager.addFriendWithResult(from, to, callback);
    }

    public void createSession(String fromId, String toId, SessionCallback callback) {
        sessionManager.createSession(fromId, toId, callback);
    }

    public void registerVitaListener() {
        chatSdk.setContactListener2(vitaPhoneHelper);
    }

    /**
     * As in sendMessage, the time argument is passed through as MessageSender's timeOut parameter.
     */
    public void resendMessage(MessageBean message, long currentTimeMillis, MessageListener statusListener) {
        messageSender.resendMessage(message, currentTimeMillis, statusListener);
    }

    /**
     * HuanxinChatSdk adds a new SDK listener on every call, so calling this twice makes each
     * incoming message get converted and saved twice.
     */
    public void registerMessageListener() {
        chatSdk.addMessageListener2(messageHelper);
    }

    public void registerDataListener() {
        messageSender.setMessageHandler(dataLoader);
    }

    public int getUnreadCount() {
        return sessionManager.getUnreadCount(true);
    }
}
