/*
 * The single method through which UrlCheckTask reports whether the checked link is reachable.
 */
package com.draralor.vitaphone.pdf;

public interface ResultCallback {
    void onResult(boolean result);
}
