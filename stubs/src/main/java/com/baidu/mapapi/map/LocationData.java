package com.baidu.mapapi.map;

/**
 * Stand-in for the location SDK's map location record (an outside SDK): the coordinates of a fix.
 */
public class LocationData {
    public double latitude;
    public double longitude;
}
