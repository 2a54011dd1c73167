/*
 * Stand-in for AMap's search SDK: a point to describe (the radius and coordinate type are not
 * needed by the place table). The SDK is served, but it is only a client of AMap's servers, which
 * these machines cannot reach.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
