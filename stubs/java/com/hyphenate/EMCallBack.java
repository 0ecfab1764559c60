/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: the callback of an
 * asynchronous call such as EMClient.login.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
