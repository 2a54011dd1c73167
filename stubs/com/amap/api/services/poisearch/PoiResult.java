/*
 * Stand-in for AMap's search SDK: one page of a POI search's answer. The SDK is served, but it is
 * only a client of AMap's servers, which these machines cannot reach.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    public PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
        this.query = query;
        this.pois = pois;
        this.pageCount = pageCount;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The place table holds no other spellings to suggest. */
    public List<String> getSearchSuggestionKeywords() {
        return new ArrayList<>();
    }
}
