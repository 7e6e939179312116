/*
 * Only the scan span and address flag are kept; the other setters ignore their argument.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. Coordinates are given as the device reports
 * them, whatever the coordinate type asked for; the time-out is not used.
 */
public class LocationClientOption {
    public enum LocationMode {
        Device_Sensors
    }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * milliseconds between fixes
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setTimeOut(int timeOut) {
    }
}
