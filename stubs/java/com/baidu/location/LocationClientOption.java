/* Stands in for Baidu Location's options: which provider LocationClient asks and whether it looks up the address. */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    boolean needAddress;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
