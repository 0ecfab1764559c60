/*
 * Stand-in for the Baidu location SDK, which no registry serves: the options of a LocationClient.
 * Open GPS adds the GPS provider to the providers asked; need address adds the address lookup.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    boolean openGps;

    public LocationClientOption() {
    }

    /**
     * The mode is stored but never read, unlike the Baidu SDK, where it chooses the location
     * sources.
     */
    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
