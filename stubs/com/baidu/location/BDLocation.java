// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one position.
package com.baidu.location;

public class BDLocation {
    /**
     * These codes differ from the SDK's, which are 61, 161, 66 and 167, so code comparing locType
     * against literal numbers sees other values here.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String district;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String district, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
