/*
 * Reports connection state: onConnected, or onError with a numeric code and text.
 */
package com.lordavik.im.chat;

public interface ConnectionCallback {
    void onConnected();
    void onError(int errorCode, String errorMsg);
}
