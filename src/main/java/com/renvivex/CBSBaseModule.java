/*
 * Gives JavaScript, as module CBSBaseModule, the GPS status, the location settings screen,
 * browser-style timers and start-up of the device SDK. Timers report by emitting a device event
 * named after the string JavaScript passed in, with no payload, so JavaScript listens for that
 * name. setInterval and clearInterval share intervalPool: a name maps to true while its interval
 * is live, and removing the name makes the timer cancel itself on its next tick.
 */
package com.renvivex;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.priteria.hitownsdk.PriteriaAC3508Control;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CBSBaseModule extends ReactContextBaseJavaModule {
    private static final String SCHEME = "BaseMoudulePackage";
    private ReactApplicationContext reactContext;
    private ReactContext mcontext;
    private String TAG = "BaseMoudule";
    private LocationManager lm;//位置管理器
    /**
     * A concurrent map, because timer threads read it while bridge calls add and remove names.
     */
    private Map<String, Boolean> intervalPool = new ConcurrentHashMap<String, Boolean>();

    public CBSBaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mcontext = reactContext;
        this.reactContext = reactContext;
    }


    public void sendEventEmiiter(ReactContext reactContext,
                                 String eventName,
                                 WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    @Override
    public String getName() {
        return "CBSBaseModule";
    }

    //检测GPS是否打开
    @ReactMethod
    public void checkGPS(Callback success) {
        // The callback receives true when the GPS provider is on and false otherwise; other
        // providers such as network are not checked.
        lm =(LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            success.invoke(false);
        } else {
            success.invoke(true);
        }
    }

    //打开GPS
    @ReactMethod
    public void openGPS() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcontext.startActivity(intent);
    }
    //浏览器的setTimeout
    /**
     * @param cursor  方法名
     * @param duration 延时的毫秒数
     */
    @ReactMethod
    public void setTimeout(final String cursor, int duration) {
        // Each call gets its own Timer thread, which is cancelled after its single run so the
        // thread ends.
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, cursor);
                sendEventEmiiter(reactContext,cursor,null);
                mTimer.cancel();
            }
        },duration);
    }
    /**
     * @param cursor_method  方法名
     * @param duration 每次间隔的毫秒数
     */
    @ReactMethod
    public void setInterval(final String cursor_method, int duration) {
        final Timer mTimer = new Timer();
        // Names are not unique. Two setInterval("tick") calls both check the same flag, so one
        // clearInterval("tick") stops both. Calling setInterval("tick") again before a cleared
        // timer's next tick sets the flag back to true, and the old timer then keeps firing as
        // well.
        intervalPool.put(cursor_method,true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, cursor_method);
                if(Boolean.TRUE.equals(intervalPool.get(cursor_method))){
                    sendEventEmiiter(reactContext,cursor_method,null);
                }else{
                    mTimer.cancel();
                }
            }
        },duration,duration);
    }

    @ReactMethod
    public void clearInterval(String cursor_method){
        // Clearing takes effect at the timer's next tick, not at once; an unknown name is ignored.
        if(intervalPool.containsKey(cursor_method)){
            intervalPool.remove(cursor_method);
        }
    }

    /**
     * 初始化第三方SDK
     */
    @ReactMethod
    public void initSDK(){
        Log.d("初始化第三方SDKAssist_","11111");
        // Starts the device control SDK through its shared instance.
        PriteriaAC3508Control.getInstance().init();
    }

}
