/*
 * Stand-in for AMap's search SDK: one place a geocode found, read from the place table. The SDK is
 * served, but it is only a client of AMap's servers, which these machines cannot reach.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.Map;

public class GeocodeAddress {
    private final Map<String, String> place;

    public GeocodeAddress(Map<String, String> place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return PlaceTable.point(place);
    }

    public String getAdcode() {
        return place.get("adCode");
    }

    public String getFormatAddress() {
        return PlaceTable.formatAddress(place);
    }

    public String getProvince() {
        return place.get("province");
    }

    public String getCity() {
        return place.get("city");
    }

    public String getDistrict() {
        return place.get("district");
    }

    public String getTownship() {
        return place.get("township");
    }

    public String getBuilding() {
        return place.get("building");
    }

    public String getNeighborhood() {
        return place.get("neighborhood");
    }
}
