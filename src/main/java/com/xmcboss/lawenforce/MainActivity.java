package com.xmcboss.lawenforce;

import android.app.Activity;

/**
 * The launcher screen. The background-location notification and the OTG key open it.
 */
public class MainActivity extends Activity {
}
