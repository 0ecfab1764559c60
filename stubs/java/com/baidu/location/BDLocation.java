/*
 * Stand-in for the Baidu location SDK, which no registry serves: one location result. The
 * location type tells how it was found: TYPE_GPS_LOCATION (61) from GPS, TYPE_NETWORK_LOCATION
 * (161) from another provider, TYPE_NONE (62) when no location is known, TYPE_NO_PERMISSION (167)
 * when the app may not read the location.
 */
package com.baidu.location;

public class BDLocation {
    static final int TYPE_GPS_LOCATION = 61;
    static final int TYPE_NONE = 62;
    static final int TYPE_NETWORK_LOCATION = 161;
    static final int TYPE_NO_PERMISSION = 167;

    int locType = TYPE_NONE;
    double latitude;
    double longitude;
    String addrStr;
    String province;
    String city;
    String district;
    String street;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
