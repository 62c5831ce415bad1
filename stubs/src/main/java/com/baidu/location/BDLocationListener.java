package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (an outside SDK): receives the fixes a LocationClient reports; a failed
 * fix arrives as null.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
