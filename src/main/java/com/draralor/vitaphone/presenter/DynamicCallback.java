/*
 * Receives two values of the same type T in one call.
 */
package com.draralor.vitaphone.presenter;

public interface DynamicCallback<T> {

    void onResult(T items, T delete);

}
