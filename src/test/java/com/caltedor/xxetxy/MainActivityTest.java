/*
 * Tests MainActivity's screen. Each test launches it through Launcher with the package's launch
 * intent. The tests cover what the web view loads at start and when the splash hides, how the
 * WebViewClient routes links, the payment header and progress dialog, the back key, location and
 * the last-opened date, and AlertDialogFragment's look. Timed steps are reached by advancing the
 * main looper's clock with idleFor, not by waiting. State is read through Robolectric shadows: the
 * last loaded URL, the next started intent and the latest dialog.
 */
package com.caltedor.xxetxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.caltedor.xxetxy.maps.GoogleMapGeolocActivity;
import com.caltedor.xxetxy.utilities.AlertDialogFragment;
import com.caltedor.xxetxy.utilities.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String INDEX = "file:///android_asset/www/index.html";

    @Test
    public void mainScreenLoadsIndexUnderSplashThatHidesAfterSixSeconds() {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        // The splash is found by position: the second child (index 1) of the content view's first
        // child. Reordering that layout breaks the lookup.
        View splash = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(INDEX, shadowOf(activity.appView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.appView).getJavascriptInterface("Android") instanceof MainActivity.WebAppInterface);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_header).getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());

        // Six seconds of looper clock must be enough to hide both the banner and the splash; a
        // longer delay in the app fails both assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void linksRouteToMapOutsideAppsAndPhone() {
        ActivityController<MainActivity> controller = Launcher.launch(Launcher.launchIntent());
        MainActivity activity = controller.get();
        // Each row pairs a URL with the intent action expected. null marks the geolocation page,
        // which must open GoogleMapGeolocActivity by component. tel: expects ACTION_DIAL, and the
        // other URLs expect ACTION_VIEW with the URL as data.
        String[][] routes = {
                {"file:///android_asset/www/geolocation.html", null},
                {"https://www.facebook.com/page", Intent.ACTION_VIEW},
                {"https://twitter.com/page", Intent.ACTION_VIEW},
                {"https://www.youtube.com/watch", Intent.ACTION_VIEW},
                {"mailto:contact@example.com", Intent.ACTION_VIEW},
                {"tel:0100000001", Intent.ACTION_DIAL}};
        for (String[] route : routes) {
            // The client is fetched on each pass because the activity can install a new one, as
            // the back button does in the payment test.
            WebViewClient client = shadowOf(activity.appView).getWebViewClient();
            // true means the client handled the URL itself and the web view must not load it.
            assertTrue(client.shouldOverrideUrlLoading(activity.appView, route[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (route[1] == null) {
                assertEquals(GoogleMapGeolocActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(route[1], started.getAction());
                assertEquals(route[0], started.getDataString());
            }
            // a second navigation while the first is under way starts nothing until the screen resumes
            assertTrue(client.shouldOverrideUrlLoading(activity.appView, route[0]));
            // getNextStartedActivity removes the intent it returns, so null here proves that the
            // second call started nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Pausing and resuming is what lets the next route start an activity again.
            controller.pause().resume();
        }
        // The paysite URL is left to the web view: false, and no activity started.
        assertFalse(shadowOf(activity.appView).getWebViewClient().shouldOverrideUrlLoading(activity.appView, "https://www.paypal.com/pay"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paypalPageShowsProgressThenHeaderAndBackHidesIt() {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        View header = activity.findViewById(R.id.lay_header);
        WebViewClient client = shadowOf(activity.appView).getWebViewClient();
        client.onPageStarted(activity.appView, "https://www.paypal.com/pay", null);
        // The progress dialog shown by onPageStarted is kept, so that it can be checked again
        // under the new client after back.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(activity.appView, "https://www.paypal.com/pay");
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, header.getVisibility());
        // the next payment page keeps the header
        client.onPageStarted(activity.appView, "https://www.paypal.com/confirm", null);
        client.onPageFinished(activity.appView, "https://www.paypal.com/confirm");
        assertEquals(View.VISIBLE, header.getVisibility());

        // The header's back button must install a new WebViewClient and reload the index page.
        activity.findViewById(R.id.btn_back).performClick();
        WebViewClient fresh = shadowOf(activity.appView).getWebViewClient();
        assertNotSame(client, fresh);
        assertEquals(INDEX, shadowOf(activity.appView).getLastLoadedUrl());
        fresh.onPageStarted(activity.appView, INDEX, null);
        // The dialog captured before shows again, so the new client reuses the same progress
        // dialog.
        assertTrue(progress.isShowing());
        fresh.onPageFinished(activity.appView, INDEX);
        // Finishing the index page hides the header that the payment pages showed.
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void backKeyFinishesApp() {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        // Both down and up are sent, since Android acts on the back key at its up event after a
        // tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationGoesToSettingsAndLastOpenedDateToNextStart() throws Exception {
        ActivityController<MainActivity> controller = Launcher.launch(Launcher.launchIntent());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.76);
        location.setLongitude(4.83);
        // simulateLocation delivers the fix to the app's location listeners. The idle runs their
        // main-thread callbacks before the JSON is read.
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // generateJSON must expose the fix under these keys with the exact values given, hence the
        // delta of 0.
        assertEquals(45.76, Settings.generateJSON().getDouble("geolocation_data_lat_"), 0);
        assertEquals(4.83, Settings.generateJSON().getDouble("geolocation_data_lng_"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The first launch has no saved lastOpenedDate, so after six seconds the plain index is
        // still loaded.
        assertEquals(INDEX, shadowOf(controller.get().appView).getLastLoadedUrl());

        // Pausing is what must save lastOpenedDate. The getLong default of 0 stands for unsaved,
        // hence the non-zero check.
        controller.pause();
        long lastOpened = controller.get().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                .getLong("lastOpenedDate", 0);
        assertNotEquals(0, lastOpened);
        // The second launch shares the same preferences, so it must read the date saved on pause.
        MainActivity next = Launcher.launch(Launcher.launchIntent()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The saved value is passed as a quoted string in a javascript: URL. For example, 12345
        // gives javascript:showPastilleWORedirect("12345").
        assertEquals("javascript:showPastilleWORedirect(\"" + lastOpened + "\")", shadowOf(next.appView).getLastLoadedUrl());
    }

    @Test
    public void alertDialogFragmentShowsAppIconNameTextAndOk() {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        AlertDialogFragment.newInstance("Bienvenue").show(activity.getFragmentManager(), "alert");
        // The fragment's dialog exists only after the fragment transaction runs on the main
        // looper, hence the idle before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Expects the app icon, the app name as title, the text given to newInstance as message,
        // and the platform's OK label on the positive button.
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        assertEquals("Caltedor", shadowOf(dialog).getTitle().toString());
        assertEquals("Bienvenue", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
