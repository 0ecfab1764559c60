/*
 * Generic outcome callback: onResult gives a success flag and typed result; onComplete signals the
 * end.
 */
package com.lordavik.im.chat.contact;

public interface ResultCallback<T> {
    void onResult(boolean success, T result);
    void onComplete();
}
