/*
 * Exposes AMap location services to JavaScript as the React Native module "AMapServer": a shared
 * location client that can run in the background behind a notification, geocoding in both
 * directions, and keyword or nearby POI search. Searches are sent asynchronously through the map
 * SDK. Their replies come back through two listeners built once in the constructor. Each listener
 * turns the SDK result into a map and emits it as a device event, so JavaScript must subscribe to
 * those events rather than wait for a return value. init must run before the background methods do
 * anything, because they skip all work while the client is null.
 */
package com.brivono;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xmcboss.AppUtils;
import com.xmcboss.lawenforce.MainActivity;
import com.xmcboss.lawenforce.R;

/**
 * 高德地图原生服务库
 */
public class AMapServerModule extends ReactContextBaseJavaModule {

    /**
     * Kept so that the listeners and search methods can build SDK objects and emit events long
     * after construction.
     */
    private final ReactApplicationContext reactContext;

    /**
     * Static, so one client is shared by every instance of this module; init destroys the previous
     * client before replacing it.
     */
    private static AMapLocationClient locationClient = null;


    private static final String NOTIFICATION_CHANNEL_NAME = "后台运行定位";
    /**
     * Set lazily, and only on Android 8.0 and later, inside buildNotification. On older versions
     * it stays null, so neither notify nor cancel is ever called there.
     */
    private NotificationManager notificationManager = null;
    /**
     * Guards channel creation so the channel is registered once per module instance.
     */
    boolean isCreateChannel = false;
    /**
     * The same id is used to start background location, to post the notification and to cancel it,
     * so all three stay tied to one notification.
     */
    int notificationIdentifier = 1846;

    /**
     * 逆地理编码
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Built once in the constructor and attached to the shared geocoder when that geocoder is
     * first created.
     */
    private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener;
    /**
     * Attached to a fresh PoiSearch on every keyword or nearby request; it picks which event a
     * reply is sent as.
     */
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener;

    /**
     * Both listeners are built here, before any search method can run, because the search methods
     * attach them by reference.
     */
    public AMapServerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        /**
         *  初始化逆地理编码
         */
        initGeocodeSearchListener();
        /**
         * 初始化POI搜索
         */
        initPoiSearchListener();
    }

    @Override
    public String getName() {
        // JavaScript looks this module up under this name in its native modules table.
        return "AMapServer";
    }

    @ReactMethod
    public void init() {
        // Tearing down the old client first means that calling init twice still leaves just one
        // live client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        // If construction throws, the error is dropped and the client stays null, so later
        // background calls do nothing.
        try {
            locationClient = new AMapLocationClient(this.reactContext);
        } catch (Throwable e) {
        }
    }

    /**
     * 开启后台服务
     */
    @ReactMethod
    public void enableBackgroundLocation() {
        if (locationClient != null) {
            Log.d("CityBrainTest", "enableBackgroundLocation");
            // On Android 8.0 and later, the notification is already posted by the time the SDK is
            // handed it.
            Notification notification = buildNotification();
            locationClient.enableBackgroundLocation(notificationIdentifier, notification);
        }
    }

    /**
     * 关闭后台服务
     */
    @ReactMethod
    public void disableBackgroundLocation() {
        if (locationClient != null) {
            Log.d("CityBrainTest", "disableBackgroundLocation");
            // 关闭后台定位，参数为true时会移除通知栏，为false时不会移除通知栏，但是可以手动移除
            locationClient.disableBackgroundLocation(true);
            // Also cancels, by the same id, the notification that buildNotification posted itself
            // through the manager.
            if (null != notificationManager) {
                notificationManager.cancel(notificationIdentifier);
            }
        }
    }

    /**
     * 初始化定义通知
     */

    private Notification buildNotification() {

        Notification.Builder builder = null;
        Notification notification = null;
        // Channels are required from Android 8.0. The channel id is the app's package name, so the
        // channel belongs to this app alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0 以上版本使用通知渠道
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager) this.reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = this.reactContext.getPackageName();
            // Once the flag is set, later calls reuse the channel instead of creating it again.
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                this.notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(this.reactContext, channelId);
            builder.setChannelId(channelId);
        } else {
            builder = new Notification.Builder(this.reactContext);
        }
        // Tapping the notification opens MainActivity. NEW_TASK is needed because the start comes
        // from an application context, and CLEAR_TOP clears any activities above an existing
        // instance.
        Intent nfIntent = new Intent(this.reactContext, MainActivity.class);
        //设置PendingIntent

        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.reactContext, 0, nfIntent, 0);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(AppUtils.getAppName(this.reactContext)) // 设置下拉列表中的标题
                .setContentText("正在后台运行") // 设置上下文内容
                .setContentIntent(pendingIntent) // 设置PendingIntent
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
        // builder.build exists from API 16, and older versions fall back to getNotification. Only
        // the newer branch posts the notification, and only when a manager was fetched above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
            if (null != notificationManager) {
                notificationManager.notify(notificationIdentifier, notification);
            }
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    /**
     * 发射内嵌到RN的Event
     *
     * @param reactContext
     * @param eventName
     * @param params
     */
    public void sendEventEmiiter(ReactContext reactContext,
                                 String eventName,
                                 WritableMap params) {
        // Events go to JavaScript's device event emitter under eventName, so JS listeners must
        // subscribe with exactly that name.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 初始化逆地理编码监听器
     */
    private void initGeocodeSearchListener() {
        // Both geocoding directions share this listener and the one geocoder instance it is
        // attached to.
        mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
            /**
             * 根据坐标位置点获取地址信息
             * @param result
             * @param rCode
             */
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The code is always sent, even on failure, so JavaScript can tell an error apart
                // from a missing result.
                WritableMap eventEmiiterMap = new WritableNativeMap();
                eventEmiiterMap.putInt("code", rCode);
                // Only code 1000 with a non-null result adds the result entry; any other code
                // yields an event carrying just the code.
                if (rCode == 1000) {
                    if (result != null) {

                        WritableMap writableMap = new WritableNativeMap();
                        // The coordinates are read from the original query rather than from the
                        // address, so they echo the point that was asked about.
                        writableMap.putDouble("latitude", result.getRegeocodeQuery().getPoint().getLatitude());
                        writableMap.putDouble("longitude", result.getRegeocodeQuery().getPoint().getLongitude());
                        writableMap.putString("adCode", result.getRegeocodeAddress().getAdCode());
                        writableMap.putString("address", result.getRegeocodeAddress().getFormatAddress());
                        writableMap.putString("country", result.getRegeocodeAddress().getCountry());
                        writableMap.putString("province", result.getRegeocodeAddress().getProvince());
                        writableMap.putString("city", result.getRegeocodeAddress().getCity());
                        writableMap.putString("cityCode", result.getRegeocodeAddress().getCityCode());
                        writableMap.putString("district", result.getRegeocodeAddress().getDistrict());
                        writableMap.putString("township", result.getRegeocodeAddress().getTownship());
                        writableMap.putString("towncode", result.getRegeocodeAddress().getTowncode());
                        writableMap.putString("building", result.getRegeocodeAddress().getBuilding());
                        writableMap.putString("neighborhood", result.getRegeocodeAddress().getNeighborhood());
                        eventEmiiterMap.putMap("result", writableMap);
                    }
                }
                sendEventEmiiter(reactContext, "onReGeocodeSearchAMapServer", eventEmiiterMap);
            }

            /**
             * 根据中文地址名获取坐标信息
             * @param result
             * @param rCode
             */
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                WritableMap eventEmiiterMap = new WritableNativeMap();
                eventEmiiterMap.putInt("code", rCode);
                // On code 1000 the result key is always present, as an empty array when nothing
                // matched. Null entries are skipped: two addresses with one null give an array of
                // one map.
                if (rCode == 1000) {
                    WritableArray writableArray = new WritableNativeArray();
                    if (result != null && result.getGeocodeAddressList()!= null && result.getGeocodeAddressList().size()>0 ) {
                        for (int i = 0; i < result.getGeocodeAddressList().size(); i++) {
                            GeocodeAddress geoCodeAddress = result.getGeocodeAddressList().get(i);
                            if (geoCodeAddress != null) {
                                WritableMap writableMap = new WritableNativeMap();
                                writableMap.putDouble("latitude", geoCodeAddress.getLatLonPoint().getLatitude());
                                writableMap.putDouble("longitude", geoCodeAddress.getLatLonPoint().getLongitude());
                                writableMap.putString("adCode", geoCodeAddress.getAdcode());
                                writableMap.putString("address", geoCodeAddress.getFormatAddress());
                                writableMap.putString("province", geoCodeAddress.getProvince());
                                writableMap.putString("city", geoCodeAddress.getCity());
                                writableMap.putString("district", geoCodeAddress.getDistrict());
                                writableMap.putString("township", geoCodeAddress.getTownship());
                                writableMap.putString("building", geoCodeAddress.getBuilding());
                                writableMap.putString("neighborhood", geoCodeAddress.getNeighborhood());
                                writableArray.pushMap(writableMap);
                            }
                        }
                    }
                    eventEmiiterMap.putArray("result", writableArray);
                }
                // The event name differs from the reverse case so that JavaScript can tell the two
                // kinds of reply apart.
                sendEventEmiiter(reactContext, "onGeocodeSearchAMapServer", eventEmiiterMap);
            }
        };


    }

    /**
     * 坐标信息转换为地址信息
     *
     * @param latLng
     */
    @ReactMethod
    public void reGeocodeSearch(ReadableMap latLng) {
        //逆向地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        LatLonPoint latLonPoint = new LatLonPoint(latLng.getDouble("latitude"), latLng.getDouble("longitude"));
        // Lazily creates the geocoder shared with geocodeSearch. Whichever method runs first
        // builds it and attaches the listener, so the other can rely on both.
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this.reactContext);
            geocoderSearch.setOnGeocodeSearchListener(this.mOnGeocodeSearchListener);
        }

        // 200 is the search range around the point, and GeocodeSearch.AMAP marks the coordinates
        // as AMap's own coordinate type. The reply arrives later as onReGeocodeSearchAMapServer.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        /**
         * 异步获取逆地理编码结果
         */
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 地址信息转换为坐标信息
     *
     * @param address
     * @param cityCode
     */
    @ReactMethod
    public void geocodeSearch(String address, String cityCode) {
        //地理编码查询条件：地址、城市。
        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(this.reactContext);
            geocoderSearch.setOnGeocodeSearchListener(this.mOnGeocodeSearchListener);
        }

        // cityCode narrows the lookup to one city. The reply arrives later as
        // onGeocodeSearchAMapServer, not as a return value.
        GeocodeQuery query = new GeocodeQuery(address, cityCode);
        /**
         * 异步获取地址信息列表
         */
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 初始化POI搜索
     */
    private void initPoiSearchListener() {
        // One listener serves both keyword and nearby searches; onPoiSearched picks the event name
        // from the query that produced the result.
        mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            /**
             *异步获取Poi搜索结果，有分页。
             * @param result
             * @param rCode
             */
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                WritableMap eventEmiiterMap = new WritableNativeMap();
                eventEmiiterMap.putInt("code", rCode);
                if (rCode == 1000) {
                    // pageCount tells JavaScript how many pages exist at the page size of 10 set
                    // by the search methods. It falls back to 0 when there is no result object.
                    eventEmiiterMap.putInt("pageCount", result != null ? result.getPageCount() : 0);
                    WritableArray writableArray = new WritableNativeArray();
                    // Null items are skipped, so poiList can hold fewer entries than the page
                    // size.
                    if (result != null && result.getPois()!= null && result.getPois().size()>0 ) {
                        for (int i = 0; i < result.getPois().size(); i++) {
                            PoiItem poiItem = result.getPois().get(i);
                            if (poiItem != null) {
                                WritableMap writableMap = new WritableNativeMap();
                                writableMap.putString("id", poiItem.getPoiId());
                                writableMap.putString("name", poiItem.getTitle());
                                writableMap.putDouble("latitude", poiItem.getLatLonPoint().getLatitude());
                                writableMap.putDouble("longitude", poiItem.getLatLonPoint().getLongitude());
                                writableMap.putString("adCode", poiItem.getAdCode());
                                writableMap.putString("adName", poiItem.getAdName());
                                // The SDK's snippet field is what JavaScript receives as address.
                                writableMap.putString("address", poiItem.getSnippet());
                                writableMap.putString("businessArea", poiItem.getBusinessArea());
                                writableMap.putString("city", poiItem.getCityName());
                                writableMap.putString("cityCode", poiItem.getCityCode());
                                writableMap.putString("direction", poiItem.getDirection());
                                writableMap.putInt("distance", poiItem.getDistance());
                                writableMap.putString("province", poiItem.getProvinceName());
                                writableMap.putString("provinceCode", poiItem.getProvinceCode());
                                writableMap.putString("postcode", poiItem.getPostcode());
                                writableArray.pushMap(writableMap);
                            }
                        }
                    }
                    eventEmiiterMap.putArray("poiList", writableArray);
                    WritableArray writableArray1 = new WritableNativeArray();
                    // Suggestion keywords are copied in order. The key is always present on code
                    // 1000, and is empty when the SDK offers none.
                    if (result != null && result.getSearchSuggestionKeywords()!= null && result.getSearchSuggestionKeywords().size()>0 ) {
                        for (int i = 0; i < result.getSearchSuggestionKeywords().size(); i++) {
                            writableArray1.pushString(result.getSearchSuggestionKeywords().get(i));
                        }
                    }
                    eventEmiiterMap.putArray("suggestionKeywords", writableArray1);
                }
                // Routing keys on the query string. Nearby searches use "", so a keyword search
                // sent with an empty string is also reported as a nearby result. A search with no
                // result object is reported as a keyword result.
                if (result != null && result.getQuery().getQueryString().equals("")){
                    sendEventEmiiter(reactContext, "onPoiSearchNearbyAMapServer", eventEmiiterMap);
                }else{
                    sendEventEmiiter(reactContext, "onPoiSearchAMapServer", eventEmiiterMap);
                }
            }

            /**
             * 通过poiId查询单个poi的详细信息，如果不输出详情的默认调用这个方法后不会回调
             * @param poiItem
             * @param rCode
             */
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                }
        };
    }

    /**
     * 搜索POI信息
     */
    @ReactMethod
    public void poiSearch(String queryString, String searchArea, int pageNum) {

        //构造 PoiSearch 对象，并设置监听。
        PoiSearch.Query query = new PoiSearch.Query(queryString, "", searchArea);
        // Ten items per page. pageNum selects the page, so JavaScript pages through results by
        // calling again with the next number.
        query.setPageSize(10);//每页条目数。
        query.setPageNum(pageNum);//页数

        // Each request gets a new PoiSearch, so only the listener is shared between requests.
        PoiSearch poiSearch = new PoiSearch(this.reactContext, query);
        poiSearch.setOnPoiSearchListener(this.mOnPoiSearchListener);

        //调用 PoiSearch 的 searchPOIAsyn() 方法发送请求。
        poiSearch.searchPOIAsyn();
    }

    /**
     * 搜索周边POI信息
     */
    @ReactMethod
    public void poiSearchNearby(ReadableMap latLng, int radius, int pageNum) {
        // The map must carry latitude and longitude; they become the centre of the circular
        // search.
        LatLonPoint latLonPoint = new LatLonPoint(latLng.getDouble("latitude"), latLng.getDouble("longitude"));

        //构造 PoiSearch 对象，并设置监听。
        PoiSearch.Query query = new PoiSearch.Query("","");
        // The query string and category passed above are both empty. The empty query string is
        // what makes onPoiSearched report this reply as a nearby result.
        query.setPageSize(10);//每页条目数。
        query.setPageNum(pageNum);//页数

        // The bound limits the search to a circle of the given radius around the point.
        PoiSearch poiSearch = new PoiSearch(this.reactContext, query);
        //设置圆形范围
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, radius));

        poiSearch.setOnPoiSearchListener(this.mOnPoiSearchListener);

        //调用 PoiSearch 的 searchPOIAsyn() 方法发送请求。
        poiSearch.searchPOIAsyn();
    }

}
