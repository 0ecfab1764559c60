/*
 * Reports login success, or failure with an error code and message.
 */
package com.lordavik.im.chat.contact;

public interface LoginCallback {
    void onSuccess();
    void onError(int errorCode, String errorMsg);
}
