/*
 * Part of the stand-in for AMap's search SDK and its service, AMap's servers: the place table
 * (places.csv beside this file) that the geocoder and the POI search answer from, and how their
 * answers reach the app: on the main looper, as the SDK's do. The SDK is served, but it is only a
 * client of those servers, which these machines cannot reach.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceTable {
    public static final int SUCCESS = 1000;
    public static final int INVALID_PARAMETER = 1901;
    public static final List<Map<String, String>> PLACES = load();

    private static List<Map<String, String>> load() {
        List<Map<String, String>> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlaceTable.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
            String[] header = reader.readLine().split(",");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split(",", -1);
                Map<String, String> place = new HashMap<>();
                for (int i = 0; i < header.length; i++) {
                    place.put(header[i], fields[i]);
                }
                places.add(place);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.csv", e);
        }
        return places;
    }

    public static LatLonPoint point(Map<String, String> place) {
        return new LatLonPoint(Double.parseDouble(place.get("latitude")), Double.parseDouble(place.get("longitude")));
    }

    public static String formatAddress(Map<String, String> place) {
        return place.get("province") + place.get("city") + place.get("district") + place.get("address");
    }

    /** A place is in the city given by its city code, its adcode or its name; no city means anywhere. */
    public static boolean inCity(Map<String, String> place, String city) {
        return city == null || city.isEmpty() || city.equals(place.get("cityCode"))
                || city.equals(place.get("adCode")) || city.equals(place.get("city"));
    }

    /** Great-circle distance in metres. */
    public static double metres(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static void answer(Runnable listenerCall) {
        new Handler(Looper.getMainLooper()).post(listenerCall);
    }
}
