/*
 * Checks that the OTG-key broadcast opens MainActivity, once through real broadcast delivery and
 * once by calling one PriteriaReceive instance twice, where only the first call may start an
 * activity.
 */
package com.priteria.hitownsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xmcboss.lawenforce.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriteriaReceiveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void otgKeyOpensMainActivity() {
        app.sendBroadcast(new Intent(PriteriaReceive.ACTION_USB_OTG_KEY));
        // Broadcasts are delivered on the main looper, so nothing is started until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // resolveActivity maps the started intent to its component, however the intent names it.
        assertEquals(MainActivity.class.getName(),
                started.resolveActivity(app.getPackageManager()).getClassName());
    }

    @Test
    public void aReceiverOpensTheAppOnlyOnce() {
        PriteriaReceive receiver = new PriteriaReceive();
        receiver.onReceive(app, new Intent(PriteriaReceive.ACTION_USB_OTG_KEY));
        receiver.onReceive(app, new Intent(PriteriaReceive.ACTION_USB_OTG_KEY));
        // Consumes the first start. The second read must be empty, so the repeated onReceive on
        // the same instance started nothing.
        shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
