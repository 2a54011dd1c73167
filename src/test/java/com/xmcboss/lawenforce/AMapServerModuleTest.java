/*
 * Exercises AMapServerModule through JsHost. Background location is judged by the notification
 * Robolectric's NotificationManager holds under id 1846. Each search must answer with exactly one
 * event, taken through event(), with a code and either a result or a page of places. The expected
 * texts, codes and distances are the exact values the module must produce for these coordinates
 * and keywords.
 */
package com.xmcboss.lawenforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brivono.AMapServerModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AMapServerModuleTest {
    private final JsHost js = new JsHost();
    /**
     * Taken by type from the same list the package gives React Native.
     */
    private final AMapServerModule map = js.module(AMapServerModule.class);

    /**
     * The latitude and longitude keys form the point map the search methods are passed.
     */
    private static WritableNativeMap point(double latitude, double longitude) {
        WritableNativeMap point = new WritableNativeMap();
        point.putDouble("latitude", latitude);
        point.putDouble("longitude", longitude);
        return point;
    }

    /** The one event sent since the last call, which must have the given name. */
    private ReadableMap event(String name) {
        // Answers are posted to the main looper, so it is run first. Clearing both lists
        // afterwards lets the next call see only its own event.
        js.idle();
        assertEquals(Collections.singletonList(name), js.eventNames);
        ReadableMap data = (ReadableMap) js.eventData.get(0);
        js.eventNames.clear();
        js.eventData.clear();
        return data;
    }

    /**
     * Joins the key's values with commas and no trailing comma. An empty array gives "".
     */
    private static String names(ReadableArray places, String key) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < places.size(); i++) {
            names.append(i == 0 ? "" : ",").append(places.getMap(i).getString(key));
        }
        return names.toString();
    }

    @Test
    public void backgroundLocationPostsAndCancelsItsNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // init runs before enableBackgroundLocation, as it would from JS.
        map.init();
        map.enableBackgroundLocation();
        Notification posted = shadowOf(manager).getNotification(1846);
        assertEquals("执法终端", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在后台运行", posted.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, which must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        map.disableBackgroundLocation();
        // getNotification returns null once the id has been cancelled.
        assertNull(shadowOf(manager).getNotification(1846));
    }

    @Test
    public void reGeocodeSearchDescribesTheNearestPlace() {
        map.reGeocodeSearch(point(26.0845, 119.2962));
        ReadableMap answer = event("onReGeocodeSearchAMapServer");
        // 1000 is the code expected with a found address. An empty address expects 1901 and no
        // result below.
        assertEquals(1000, answer.getInt("code"));
        ReadableMap address = answer.getMap("result");
        assertEquals("福建省福州市鼓楼区南后街", address.getString("address"));
        assertEquals("南街街道", address.getString("township"));
        // A delta of 0: the answer must carry the query's latitude unchanged.
        assertEquals(26.0845, address.getDouble("latitude"), 0);
    }

    @Test
    public void geocodeSearchFindsAnAddressOnlyWithinTheCity() {
        map.geocodeSearch("思明南路", "0592");
        ReadableArray found = event("onGeocodeSearchAMapServer").getArray("result");
        assertEquals("福建省厦门市思明区思明南路422号,福建省厦门市思明区思明南路515号", names(found, "address"));
        // The same address with a different city finds nothing, so the city must limit the
        // matches.
        map.geocodeSearch("思明南路", "福州市");
        assertEquals(0, event("onGeocodeSearchAMapServer").getArray("result").size());
    }

    @Test
    public void geocodeSearchRefusesAnEmptyAddressWithItsCodeOnly() {
        map.geocodeSearch("", "0592");
        ReadableMap answer = event("onGeocodeSearchAMapServer");
        assertEquals(1901, answer.getInt("code"));
        assertNull(answer.getArray("result"));
    }

    @Test
    public void poiSearchPagesThePlacesNamedByTheKeyword() {
        map.poiSearch("厦门", "0592", 1);
        ReadableMap first = event("onPoiSearchAMapServer");
        map.poiSearch("厦门", "0592", 2);
        ReadableMap second = event("onPoiSearchAMapServer");
        // The first page is full with 10 places and pageCount is 2, so the second page must hold
        // only the one remaining place.
        assertEquals(2, first.getInt("pageCount"));
        assertEquals(10, first.getArray("poiList").size());
        assertEquals("厦门大学翔安校区", names(second.getArray("poiList"), "name"));
    }

    @Test
    public void poiSearchNearbyFindsThePlacesWithinTheRadiusNearestFirst() {
        // Radius 1000, page 1. Both places must fall within the radius and come sorted by
        // distance: 76, then 455.
        map.poiSearchNearby(point(24.4420, 118.0966), 1000, 1);
        ReadableArray found = event("onPoiSearchNearbyAMapServer").getArray("poiList");
        assertEquals("南普陀寺,厦门大学", names(found, "name"));
        assertEquals(Arrays.asList(76, 455), Arrays.asList(found.getMap(0).getInt("distance"), found.getMap(1).getInt("distance")));
        assertEquals("南", found.getMap(1).getString("direction"));
    }
}
