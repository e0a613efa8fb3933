/*
 * Tests the map screen reached from MainActivity's geolocation.html link, with SyncServer serving
 * a locations.json from a per-test temporary folder. openMap launches MainActivity and lets its
 * WebViewClient handle the link. It then builds GoogleMapGeolocActivity from the intent that
 * started, so the map gets whatever MainActivity put on it. The map keeps markers, camera update
 * and listeners in memory, and the tests read them back. A malformed answer and an entry with
 * missing fields are checked too.
 */
package com.caltedor.xxetxy.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltedor.xxetxy.Launcher;
import com.caltedor.xxetxy.MainActivity;
import com.caltedor.xxetxy.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import syncserver.SyncServer;

/** Job 10: the map screen, reached from the web view's geolocation.html link. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapGeolocActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServer(data.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private GoogleMapGeolocActivity openMap(String locationsJson) throws Exception {
        // newFolder throws if 1042 already exists, so openMap can be called at most once per test.
        Files.writeString(new File(data.newFolder("1042"), "locations.json").toPath(), locationsJson);
        MainActivity main = Launcher.launch(Launcher.launchIntent()).get();
        shadowOf(main.appView).getWebViewClient().shouldOverrideUrlLoading(main.appView, "file:///android_asset/www/geolocation.html");
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GoogleMapGeolocActivity.class, intent).setup().get();
    }

    private static GoogleMap map(GoogleMapGeolocActivity activity) {
        // The map is taken from the fragment registered under R.id.map.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Two places. Gare has no Telephone, and Centre's Description holds HTML.
     */
    private static final String LOCATIONS = "[{\"ID\":1,\"Title\":\"Centre\",\"Description\":\"<b>Rue</b>\","
            + "\"Latitude\":48.86,\"Longitude\":2.33,\"Telephone\":\"0100000001\"},"
            + "{\"ID\":2,\"Title\":\"Gare\",\"Description\":\"Place\",\"Latitude\":43.3,\"Longitude\":5.37}]";

    @Test
    public void mapShowsServerLocationsAndZoomsToThem() throws Exception {
        GoogleMapGeolocActivity activity = openMap(LOCATIONS);
        GoogleMap map = map(activity);
        // Markers appear only after the server's answer is handled, so the looper is idled until
        // both exist.
        assertTrue(Launcher.idleUntil(() -> map.getMarkers().size() == 2));
        // The loading dialog must be closed once the markers are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Marker centre = map.getMarkers().get(0);
        assertEquals("Centre", centre.getTitle());
        assertEquals("<b>Rue</b>", centre.getSnippet());
        assertEquals(R.drawable.ic_action_location_place_green, centre.getIcon().resourceId);
        assertEquals("Gare", map.getMarkers().get(1).getTitle());
        // The camera must fit a box around all markers. Southwest takes the smallest latitude and
        // longitude (43.3 from Gare, 2.33 from Centre); northeast takes the largest (48.86, 5.37).
        // Each corner therefore mixes both places.
        CameraUpdate camera = map.getCameraUpdate();
        assertEquals(43.3, camera.bounds.southwest.latitude, 0);
        assertEquals(2.33, camera.bounds.southwest.longitude, 0);
        assertEquals(48.86, camera.bounds.northeast.latitude, 0);
        assertEquals(5.37, camera.bounds.northeast.longitude, 0);
    }

    @Test
    public void infoWindowShowsPlaceAndDialsItsPhone() throws Exception {
        GoogleMapGeolocActivity activity = openMap(LOCATIONS);
        GoogleMap map = map(activity);
        assertTrue(Launcher.idleUntil(() -> map.getMarkers().size() == 2));
        Marker centre = map.getMarkers().get(0);

        View tip = map.getInfoWindowAdapter().getInfoWindow(centre);
        assertEquals("Centre", ((TextView) tip.findViewById(R.id.ballon_tv_tile)).getText().toString());
        // The HTML snippet is shown as text, so <b>Rue</b> appears as Rue.
        assertEquals("Rue", ((TextView) tip.findViewById(R.id.ballon_tv_snippet)).getText().toString());

        // Gare has no Telephone, so clicking its window must start nothing.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        map.getOnInfoWindowClickListener().onInfoWindowClick(centre);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0100000001", dial.getData().toString());

        // The header's back button must finish the map screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedAnswerShowsNoMarkers() throws Exception {
        GoogleMapGeolocActivity activity = openMap("<html>erreur</html>");
        // Waiting on the loading dialog closing shows that handling ended even though nothing was
        // parsed.
        assertTrue(Launcher.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // A non-JSON answer must leave mListTags null and the map empty.
        assertNull(activity.mListTags);
        assertTrue(map(activity).getMarkers().isEmpty());
    }

    @Test
    public void locationWithMissingFieldsParsesWithDefaults() {
        // For an entry with only a Title, missing numbers default to 0 and missing strings to
        // null.
        List<MarkerInfo> list = MarkerInfo.parseJSONList("[{\"Title\":\"Centre\"}]");
        MarkerInfo info = list.get(0);
        assertEquals("Centre", info.getTitle());
        assertEquals(0, info.getId());
        assertEquals(0, info.getLatitude(), 0);
        assertNull(info.getDescription());
        assertNull(info.getPhoneNumber());
    }
}
