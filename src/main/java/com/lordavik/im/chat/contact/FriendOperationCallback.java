/*
 * Outcome of a friend operation: success, or an error code with message.
 */
package com.lordavik.im.chat.contact;

public interface FriendOperationCallback {
    void onSuccess();
    void onError(int errorCode, String errorMsg);
}
