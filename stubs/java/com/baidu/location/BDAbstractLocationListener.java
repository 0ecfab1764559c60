/*
 * Stand-in for the Baidu location SDK, which no registry serves: the listener a LocationClient
 * reports each location to.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
