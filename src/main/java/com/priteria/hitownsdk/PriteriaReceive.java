/*
 * Starts an activity for action android.intent.action.aas when the USB OTG key broadcast arrives,
 * only the first time per receiver instance. NEW_TASK is needed to start it from a receiver
 * context.
 */
package com.priteria.hitownsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PriteriaReceive extends BroadcastReceiver {
    public static final  String ACTION_USB_OTG_KEY = "android.intent.ACTION_USB_OTG_KEY";
    private Boolean one = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_USB_OTG_KEY.equals(intent.getAction())&&one) {
            one = false;
            Intent intent1 = new Intent("android.intent.action.aas");
            intent1.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
