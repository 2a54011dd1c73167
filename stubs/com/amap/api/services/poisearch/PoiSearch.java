/*
 * Stand-in for AMap's search SDK: the POI search service, answered from the place table. The SDK is
 * served, but it is only a client of AMap's servers, which these machines cannot reach. A keyword
 * search finds the places whose name holds the keyword, within the city when one is given; a search
 * with a bound finds the places within its radius, nearest first. Either is paged by the query's
 * page size and page number (from 1). A keyword search with no keyword is refused with 1901 and a
 * result holding only its query.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        String keyword = query.getQueryString();
        if (bound == null && (keyword == null || keyword.isEmpty())) {
            final PoiResult refused = new PoiResult(query, null, 0);
            PlaceTable.answer(() -> listener.onPoiSearched(refused, PlaceTable.INVALID_PARAMETER));
            return;
        }
        List<PoiItem> found = new ArrayList<>();
        for (Map<String, String> place : PlaceTable.PLACES) {
            if (bound == null) {
                if (place.get("name").contains(keyword) && PlaceTable.inCity(place, query.city)) {
                    found.add(new PoiItem(place, -1, ""));
                }
            } else {
                LatLonPoint point = PlaceTable.point(place);
                int metres = (int) Math.round(PlaceTable.metres(bound.center, point));
                if (metres <= bound.radius) {
                    found.add(new PoiItem(place, metres, direction(bound.center, point)));
                }
            }
        }
        found.sort(Comparator.comparingInt(PoiItem::getDistance));
        int from = Math.max(0, Math.min(found.size(), (query.pageNum - 1) * query.pageSize));
        int to = Math.min(found.size(), from + query.pageSize);
        int pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
        final PoiResult result = new PoiResult(query, new ArrayList<>(found.subList(from, to)), pageCount);
        PlaceTable.answer(() -> listener.onPoiSearched(result, PlaceTable.SUCCESS));
    }

    /** The compass point, of eight, in which 'to' lies from 'from'. */
    private static String direction(LatLonPoint from, LatLonPoint to) {
        double north = to.getLatitude() - from.getLatitude();
        double east = (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude()));
        double degrees = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(degrees / 45) % 8];
    }

    public static class Query {
        private final String queryString;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** city: city code, adcode or name; empty for anywhere. The category is not needed here. */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.city = city;
        }

        public Query(String queryString, String category) {
            this(queryString, category, "");
        }

        public String getQueryString() {
            return queryString;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem poiItem, int rCode);
    }
}
