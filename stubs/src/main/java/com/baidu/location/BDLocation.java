package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (an outside SDK): latitude, longitude and, when known, an address text.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Address text of the fix, or null when none is known. */
    public String getAddrStr() {
        return addrStr;
    }
}
