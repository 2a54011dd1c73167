/*
 * Stand-in for AMap's location client. It is served, but it is only a client of the device's GPS
 * and AMap's servers, which these machines cannot reach. It keeps the state the app sets on it and
 * no more.
 */
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;

public class AMapLocationClient {
    private int notificationId;
    private Notification notification;
    private boolean destroyed;

    public AMapLocationClient(Context context) throws Exception {
    }

    /** Keeps locating in the background, under the given foreground notification. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        notificationId = 0;
        notification = null;
    }

    public void onDestroy() {
        disableBackgroundLocation(true);
        destroyed = true;
    }
}
