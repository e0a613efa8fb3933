/*
 * Checks what UIApplication sets up at start: settings read from its properties, a device token
 * made with PushManager.getHash, and the last known location.
 */
package com.caltedor.xxetxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.belersoft.push.PushManager;
import com.caltedor.xxetxy.utilities.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest {

    @Test
    public void startReadsPropertiesAndMakesDeviceToken() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UIApplication);
        assertEquals("1042", Settings.getInstance().getCaltedorAppId());
        assertEquals("http://sync-server.example:8080/PushServer/RegisterDevice.aspx", Settings.getInstance().getRegServerUrl());

        // With only ANDROID_ID set, the token must be the hash of that id.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        // initialize is called again so that the token is rebuilt from the value just set.
        Settings.getInstance().initialize(app);
        assertEquals(PushManager.getHash("a1b2c3"), Settings.getDeviceToken());

        // Once TelephonyManager reports a device id, it must win over ANDROID_ID, which is still
        // set.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.getInstance().initialize(app);
        assertEquals(PushManager.getHash("356938035643809"), Settings.getDeviceToken());
    }

    @Test
    public void startTakesLastKnownLocation() {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // onCreate already ran before the test, so it is called again to pick up the location set
        // just above.
        app.onCreate();
        assertEquals(48.85, Settings.getInstance().getLatitude(), 0);
        assertEquals(2.35, Settings.getInstance().getLongitude(), 0);
    }
}
