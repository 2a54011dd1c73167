/*
 * Stand-in for AMap's search SDK: one place a POI search found, read from the place table. The SDK
 * is served, but it is only a client of AMap's servers, which these machines cannot reach.
 */
package com.amap.api.services.core;

import java.util.Map;

public class PoiItem {
    private final Map<String, String> place;
    private final int distance;
    private final String direction;

    /**
     * distance: metres from the centre of a nearby search, -1 for a keyword search; direction: the
     * way from that centre, "" for a keyword search.
     */
    public PoiItem(Map<String, String> place, int distance, String direction) {
        this.place = place;
        this.distance = distance;
        this.direction = direction;
    }

    public String getPoiId() {
        return place.get("id");
    }

    public String getTitle() {
        return place.get("name");
    }

    public LatLonPoint getLatLonPoint() {
        return PlaceTable.point(place);
    }

    public String getAdCode() {
        return place.get("adCode");
    }

    public String getAdName() {
        return place.get("district");
    }

    public String getSnippet() {
        return place.get("address");
    }

    public String getBusinessArea() {
        return place.get("businessArea");
    }

    public String getCityName() {
        return place.get("city");
    }

    public String getCityCode() {
        return place.get("cityCode");
    }

    public String getDirection() {
        return direction;
    }

    public int getDistance() {
        return distance;
    }

    public String getProvinceName() {
        return place.get("province");
    }

    public String getProvinceCode() {
        return place.get("provinceCode");
    }

    public String getPostcode() {
        return place.get("postcode");
    }
}
