/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the IM client, with the
 * IM service played in-process. Any non-empty user name and password log in; contact requests
 * and messages for a user are given at once to the registered listeners when that user is logged
 * in here, and kept until that user logs in otherwise. Callbacks run on the calling thread.
 * init starts afresh (as in a new process): no user, no listeners, nothing kept.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    /** Error codes given to callbacks and exceptions by this stand-in. */
    static final int ERROR_NOT_INITIALIZED = 1;
    static final int ERROR_INVALID_USER_NAME = 101;
    static final int ERROR_INVALID_PASSWORD = 102;
    static final int ERROR_NOT_LOGGED_IN = 201;
    static final int ERROR_NO_INVITATION = 600;

    /** Something the service holds for a user until that user is logged in here. */
    interface Delivery {
        void deliver(EMClient client);
    }

    private static final EMClient INSTANCE = new EMClient();

    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Map<String, List<Delivery>> pending = new HashMap<String, List<Delivery>>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private Context context;
    private EMOptions options;
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
        currentUser = null;
        connectionListeners.clear();
        pending.clear();
        chatManager.reset();
        contactManager.reset();
    }

    public void setDebugMode(boolean debugMode) {
        // The stand-in writes no SDK log.
    }

    public Context getContext() {
        return context;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** Logs the user in (replacing any logged-in user), then hands over what was kept for them. */
    public void login(String username, String password, EMCallBack callback) {
        List<Delivery> deliveries;
        synchronized (this) {
            if (options == null) {
                callback.onError(ERROR_NOT_INITIALIZED, "EMClient.init has not been called");
                return;
            }
            if (username == null || username.length() == 0) {
                callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
                return;
            }
            if (password == null || password.length() == 0) {
                callback.onError(ERROR_INVALID_PASSWORD, "invalid password");
                return;
            }
            currentUser = username;
            deliveries = pending.remove(username);
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        if (deliveries != null) {
            for (Delivery delivery : deliveries) {
                delivery.deliver(this);
            }
        }
    }

    /** Logs out; returns 0 (no error). */
    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    synchronized String getCurrentUser() {
        return currentUser;
    }

    EMOptions getOptions() {
        return options;
    }

    /** Hands the delivery to the user now when logged in here, else keeps it for their login. */
    void deliverTo(String user, Delivery delivery) {
        synchronized (this) {
            if (user == null || !user.equals(currentUser)) {
                List<Delivery> list = pending.get(user);
                if (list == null) {
                    list = new ArrayList<Delivery>();
                    pending.put(user, list);
                }
                list.add(delivery);
                return;
            }
        }
        delivery.deliver(this);
    }
}
