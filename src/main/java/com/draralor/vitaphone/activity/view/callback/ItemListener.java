package com.draralor.vitaphone.activity.view.callback;

/**
 * T is the result type delivered by onLoaded.
 */
public interface ItemListener<T> {
    void onLoaded(T result);

    void onLoadFailed(int statusCode);
}
