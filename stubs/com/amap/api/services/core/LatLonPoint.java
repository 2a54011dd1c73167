/*
 * Stand-in for AMap's search SDK: a point in latitude and longitude. The SDK is served, but it is
 * only a client of AMap's servers, which these machines cannot reach.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
