/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the contact manager of
 * EMClient, with the contact service played in-process. addContact invites a user (their
 * listener gets onContactInvited); acceptInvitation answers one (the accepting
 * user's listener gets onContactAdded, the inviter's onFriendRequestAccepted and onContactAdded).
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMContactManager {
    private final EMClient client;
    /** invitee -> (inviter -> reason) */
    private final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
    private volatile EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    synchronized void reset() {
        invitations.clear();
        listener = null;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    private String requireUser() throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMClient.ERROR_NOT_LOGGED_IN, "not logged in");
        }
        return me;
    }

    /** Invites the user to become a contact of the logged-in user. */
    public void addContact(String username, final String reason) throws HyphenateException {
        final String me = requireUser();
        if (username == null || username.length() == 0 || username.equals(me)) {
            throw new HyphenateException(EMClient.ERROR_INVALID_USER_NAME, "cannot add " + username + " as a contact of " + me);
        }
        synchronized (this) {
            Map<String, String> toUser = invitations.get(username);
            if (toUser == null) {
                toUser = new HashMap<String, String>();
                invitations.put(username, toUser);
            }
            toUser.put(me, reason);
        }
        client.deliverTo(username, new EMClient.Delivery() {
            @Override
            public void deliver(EMClient client) {
                if (client.getOptions().getAcceptInvitationAlways()) {
                    try {
                        acceptInvitation(me);
                    } catch (HyphenateException ignored) {
                        // Only when the invitation is gone (init started afresh).
                    }
                } else if (listener != null) {
                    listener.onContactInvited(me, reason);
                }
            }
        });
    }

    /** Accepts the invitation that the user sent to the logged-in user. */
    public void acceptInvitation(final String username) throws HyphenateException {
        final String me = requireUser();
        synchronized (this) {
            Map<String, String> toMe = invitations.get(me);
            if (toMe == null || !toMe.containsKey(username)) {
                throw new HyphenateException(EMClient.ERROR_NO_INVITATION, "no invitation from " + username);
            }
            toMe.remove(username);
        }
        EMContactListener current = listener;
        if (current != null) {
            current.onContactAdded(username);
        }
        client.deliverTo(username, new EMClient.Delivery() {
            @Override
            public void deliver(EMClient client) {
                if (listener != null) {
                    listener.onFriendRequestAccepted(me);
                    listener.onContactAdded(me);
                }
            }
        });
    }
}
