/*
 * Reports session creation success, or an error code with message.
 */
package com.lordavik.im.chat.session;

public interface SessionCallback {
    void onSuccess();
    void onError(int errorCode, String errorMsg);
}
