/*
 * Account and friend operations: log in by id, send friend requests through two callback styles,
 * and load the friend list.
 */
package com.lordavik.im.chat.contact;

public interface FriendManager {
    void login(String id, LoginCallback callback);
    void addFriend(String key, String to, FriendOperationCallback callback);
    void addFriendWithResult(String from, String to, ResultCallback callback);
    void loadFriends(FriendsCallback callback);
}
