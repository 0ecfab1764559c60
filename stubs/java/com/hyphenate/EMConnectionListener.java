/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: told when the client
 * connects (after a login) and disconnects (with an error code).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
