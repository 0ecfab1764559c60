/*
 * Receives friend-list events: invitations with a reason, accepted or declined requests, contacts
 * added or deleted.
 */
package com.lordavik.im.chat.contact;

public interface ContactListener {
    void onFriendRequestAccepted(String id);
    void onContactInvited(String aid, String reason);
    void onFriendRequestDeclined(String id);
    void onContactDeleted(String id);
    void onContactAdded(String id);
}
