package com.baidu.location;

/**
 * Stand-in for the location SDK's client options (an outside SDK). The stand-in client reads the scan span (a
 * started client reports again every scanSpan ms when it is at least 1000); the other options are kept as given.
 */
public class LocationClientOption {
    private int scanSpan;
    private boolean openGps;
    private String coorType;
    private int priority;
    private String prodName;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
