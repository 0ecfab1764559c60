/*
 * Tracks each account's online state from presence packets and notifies java.util.Observable
 * observers when that state first appears or changes. registerPresenceListener attaches a listener
 * filtered to Presence packets on the shared connection and throws if there is no connection. The
 * listener keys a ConcurrentHashMap by the sender's local part and stores a PresenceInfo holding
 * the full JID and the type. Only available and unavailable presences touch the map or observers;
 * the other types are logged or ignored.
 */
package com.draralor.vitaphone.chat;

import android.util.Log;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PresenceManager extends Observable {

    private final String TAG = PresenceManager.class.getSimpleName();
    
    private class PresencePacketListener implements PacketListener {

        @Override
        public void processPacket(Packet packet) {

            // The cast is guaranteed by the PacketTypeFilter used at registration.
            Presence presence = (Presence) packet;
            Presence.Type type = presence.getType();
            String account = presence.getFrom();
            String acc = account.split("@")[0];
            PresenceInfo presenceinfo = new PresenceInfo();
            presenceinfo.setFrom(account);
            presenceinfo.setType(type);

            switch (type) {
                case available:
                    Log.i(TAG, "在线" + presence.toXML());
                    // updatePresence must run before put, because it compares against the
                    // previously stored type. Swapping the two lines would make the stored type
                    // always equal the new one and suppress notifications for known accounts.
                    updatePresence(presenceinfo, acc);
                    presences.put(acc, presenceinfo);
                    break;
                case unavailable:
                    Log.i(TAG, "不在线" + presence.toXML());
                    updatePresence(presenceinfo, acc);
                    presences.put(acc, presenceinfo);
                    break;
                case subscribe:
                    Log.i(TAG, "在线" + presence.toXML());
                    break;
                case subscribed:
                    Log.i(TAG, "在线" + presence.toXML());
                    break;
                case unsubscribe:
                    Log.i(TAG, "在线" + presence.toXML());
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Holds the full JID in from, while the map key is only the local part. Observers receive this
     * object as the notifyObservers argument.
     */
    public static class PresenceInfo {
        private String from;

        private Presence.Type type;

        public Presence.Type getType() {
            return type;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setType(Presence.Type type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "OnLineInfo [from=" + from + ", type=" + type + "]";
        }
    }

    private final Map<String, PresenceInfo> presences = new ConcurrentHashMap<String, PresenceInfo>();

    /**
     * setChanged() is required because Observable.notifyObservers does nothing unless the object
     * is marked changed.
     */
    private void notifyPresence(PresenceInfo info) {
        setChanged();
        notifyObservers(info);
    }

    private void updatePresence(PresenceInfo info, String username) {
        // 仅在状态发生变化或首次出现时通知观察者
        if (presences.isEmpty()) {
            notifyPresence(info);
        } else {
            if (presences.containsKey(username)) {
                PresenceInfo latestPres = presences.get(username);
                if (!(latestPres.getType().equals(info.getType()))) {
                    notifyPresence(info);
                }
            } else {
                notifyPresence(info);
            }
        }
    }

    public PresenceManager() {
    }

    /**
     * Each call adds a new listener instance, so calling this more than once attaches more than
     * one listener to the same connection.
     */
    public void registerPresenceListener() {
        XMPPConnection connect = XmppConnectionManager
                .getInstance().getConnection();
        if (connect == null) {
            throw new IllegalStateException("xmpp 未连接");
        } else {
            connect.addPacketListener(new PresencePacketListener(),
                    new PacketTypeFilter(Presence.class));
        }
    }
}
