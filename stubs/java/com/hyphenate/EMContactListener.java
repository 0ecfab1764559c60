/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: told of contact events
 * of the logged-in user.
 */
package com.hyphenate;

public interface EMContactListener {
    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);
}
