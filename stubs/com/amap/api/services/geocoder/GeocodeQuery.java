/*
 * Stand-in for AMap's search SDK: an address to find, within a city (city code, adcode or name;
 * empty for anywhere). The SDK is served, but it is only a client of AMap's servers, which these
 * machines cannot reach.
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
