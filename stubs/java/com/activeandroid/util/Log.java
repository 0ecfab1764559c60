/*
 * Stand-in for ActiveAndroid, which no registry serves: its util.Log, which writes to the platform
 * log (e(msg) under the tag "ActiveAndroid").
 */
package com.activeandroid.util;

public final class Log {
    private static final String TAG = "ActiveAndroid";

    private Log() {
    }

    /**
     * Both methods always write to the platform log, unlike ActiveAndroid, whose Log writes only
     * while logging is enabled.
     */
    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, String.valueOf(msg));
    }
}
