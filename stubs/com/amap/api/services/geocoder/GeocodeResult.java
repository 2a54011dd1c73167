/*
 * Stand-in for AMap's search SDK: the places a geocode found. The SDK is served, but it is only a
 * client of AMap's servers, which these machines cannot reach.
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final List<GeocodeAddress> addresses;

    public GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
