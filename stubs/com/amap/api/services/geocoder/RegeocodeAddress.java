/*
 * Stand-in for AMap's search SDK: the address of the place nearest a point, read from the place
 * table. The SDK is served, but it is only a client of AMap's servers, which these machines cannot
 * reach.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceTable;

import java.util.Map;

public class RegeocodeAddress {
    private final Map<String, String> place;

    public RegeocodeAddress(Map<String, String> place) {
        this.place = place;
    }

    public String getAdCode() {
        return place.get("adCode");
    }

    public String getFormatAddress() {
        return PlaceTable.formatAddress(place);
    }

    public String getCountry() {
        return "中国";
    }

    public String getProvince() {
        return place.get("province");
    }

    public String getCity() {
        return place.get("city");
    }

    public String getCityCode() {
        return place.get("cityCode");
    }

    public String getDistrict() {
        return place.get("district");
    }

    public String getTownship() {
        return place.get("township");
    }

    public String getTowncode() {
        return place.get("towncode");
    }

    public String getBuilding() {
        return place.get("building");
    }

    public String getNeighborhood() {
        return place.get("neighborhood");
    }
}
