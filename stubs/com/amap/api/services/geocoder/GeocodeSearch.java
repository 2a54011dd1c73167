/*
 * Stand-in for AMap's search SDK: the geocoding service, answered from the place table. The SDK is
 * served, but it is only a client of AMap's servers, which these machines cannot reach. A geocode
 * finds the places whose name or address holds the text, within the city when one is given; a
 * reverse geocode describes the place nearest the point. An empty address is refused with 1901 and
 * no result.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GeocodeSearch {
    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final String text = query.getLocationName();
        if (text == null || text.isEmpty()) {
            PlaceTable.answer(() -> listener.onGeocodeSearched(null, PlaceTable.INVALID_PARAMETER));
            return;
        }
        List<GeocodeAddress> found = new ArrayList<>();
        for (Map<String, String> place : PlaceTable.PLACES) {
            if ((place.get("name").contains(text) || place.get("address").contains(text))
                    && PlaceTable.inCity(place, query.getCity())) {
                found.add(new GeocodeAddress(place));
            }
        }
        final GeocodeResult result = new GeocodeResult(found);
        PlaceTable.answer(() -> listener.onGeocodeSearched(result, PlaceTable.SUCCESS));
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        Map<String, String> nearest = PlaceTable.PLACES.stream()
                .min(Comparator.comparingDouble(place -> PlaceTable.metres(query.getPoint(), PlaceTable.point(place))))
                .get();
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(nearest));
        PlaceTable.answer(() -> listener.onRegeocodeSearched(result, PlaceTable.SUCCESS));
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
