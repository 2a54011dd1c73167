/*
 * Checks CBSBaseModule's GPS query and settings shortcut through Robolectric shadows, its timers
 * by real elapsed time, and initSDK by the first frame on the board stream. The timer tests never
 * idle the main looper, so their events must reach JsHost from the timer's own thread. Sleeps
 * leave wide margins around each delay.
 */
package com.xmcboss.lawenforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.renvivex.CBSBaseModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CBSBaseModuleTest {
    private final JsHost js = new JsHost();
    private final CBSBaseModule base = js.module(CBSBaseModule.class);

    @Test
    public void checkGpsAnswersWhetherTheGpsProviderIsOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        List<Object> answers = new ArrayList<>();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No looper is idled, so the callback must run before checkGPS returns for the answers to
        // be in order.
        base.checkGPS(args -> answers.addAll(Arrays.asList(args)));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        base.checkGPS(args -> answers.addAll(Arrays.asList(args)));
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void openGpsStartsTheLocationSettingsInANewTask() {
        base.openGPS();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        // NEW_TASK is required when an activity is started from a non-activity context such as the
        // application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void setTimeoutSendsItsEventOnceAfterTheDelay() throws Exception {
        base.setTimeout("onTimeout", 300);
        // At 150 ms the 300 ms timer must not have fired. At 750 ms it must have fired exactly
        // once, with null data.
        Thread.sleep(150);
        assertEquals(Collections.emptyList(), js.eventNames);
        Thread.sleep(600);
        assertEquals(Collections.singletonList("onTimeout"), js.eventNames);
        assertEquals(Collections.singletonList(null), js.eventData);
    }

    @Test
    public void setIntervalRepeatsUntilClearInterval() throws Exception {
        base.setInterval("onTick", 100);
        // At 100 ms, 650 ms allows about six ticks. Only three are required, to tolerate
        // scheduling delays.
        Thread.sleep(650);
        base.clearInterval("onTick");
        // The 50 ms lets a tick already in flight land before the count is taken. The later 400 ms
        // must then add none.
        Thread.sleep(50);
        int ticks = js.eventNames.size();
        assertTrue("ticks " + ticks, ticks >= 3);
        assertEquals(Collections.nCopies(ticks, "onTick"), js.eventNames);
        Thread.sleep(400);
        assertEquals(ticks, js.eventNames.size());
    }

    @Test
    public void initSdkPowersUpTheBoard() throws Exception {
        base.initSDK();
        byte[] written = js.written();
        byte[] powerOn = {0x17, 0x17, 0x00, 0x05, (byte) 0x9A, 0x02, 0x03, 0x01, 0x06};
        // Only the first nine bytes are fixed. Whatever follows them is not checked.
        assertTrue(Arrays.equals(powerOn, Arrays.copyOf(written, powerOn.length)));
    }
}
