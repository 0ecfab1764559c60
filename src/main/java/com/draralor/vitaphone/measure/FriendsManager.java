/*
 * Acts as a process-wide entry point for chat: it starts the XMPP connection service, forwards
 * friend message listeners to one MessageDispatcher, and sends packets over the connection held by
 * XmppConnectionManager. The dispatcher and presence manager are created once with the lazily
 * built singleton and are handed out through getters.
 */
package com.draralor.vitaphone.measure;

import android.content.Context;
import android.content.Intent;

import com.draralor.vitaphone.activity.friends.handler.MessageDispatcher;
import com.draralor.vitaphone.chat.PresenceManager;
import com.draralor.vitaphone.chat.XmppConnectionManager;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.XMPPConnection;

public class FriendsManager {
    private static final String TAG = FriendsManager.class.getSimpleName();
    private static FriendsManager instance;
    private Context context;
    private MessageDispatcher friendsController = new MessageDispatcher();
    private PresenceManager chatManager = new PresenceManager();

    public static FriendsManager getInstance() {
        if (instance == null) {
            instance = new FriendsManager();
        }
        return instance;
    }

    public void startXmppService(Context context) {
        // The context is stored even when it is null, but the service is started only for a
        // non-null context.
        this.context = context;
        if (context != null) {
            Intent intent = new Intent(context, com.draralor.vitaphone.service.XmppConnectService.class);
            context.startService(intent);
        }
    }

    public void addFriendListener(MessageDispatcher.MessageListener listener) {
        // Listeners are held by the shared dispatcher, so each one stays registered until
        // removeFriendListener is called with the same object.
        friendsController.addListener(listener);
    }

    /**
     * The packet is dropped silently when there is no connection or conn.isConnected() is false. Nothing is
     * queued or retried.
     */
    public void sendPacket(Packet packet) {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();

        if(conn != null && conn.isConnected()) {
            conn.sendPacket(packet);
        }
    }

    public MessageDispatcher getFriendsController() {
        return friendsController;
    }

    public void removeFriendListener(MessageDispatcher.MessageListener listener) {
        friendsController.removeListener(listener);
    }

    public PresenceManager getChatManager() {
        return chatManager;
    }
}
