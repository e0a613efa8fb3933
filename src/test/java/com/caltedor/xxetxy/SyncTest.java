/*
 * Tests the start-time photo sync and download registration against a SyncServer rooted in a fresh
 * temporary folder for each test. Photos named by a type number sit under app 1042's folder. The
 * app must cache the types it knows under a type name, and save lastUpdate once the sync succeeds.
 * Each failure test breaks one step and expects a failure log with lastUpdate unsaved: an entry
 * with no file, a directory in the cached file's place, or a stopped server.
 */
package com.caltedor.xxetxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import syncserver.SyncServer;

/** Jobs 3 and 4: background photo sync and download registration against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private SyncServer server;
    private File photos;

    @Before
    public void startServer() throws Exception {
        // Photos go under 1042/photos in the server's data root, 1042 being the app id that the
        // other tests read from Settings.
        photos = data.newFolder("1042", "photos");
        server = new SyncServer(data.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listedPhotosAreCachedByTypeAndLastUpdateSaved() throws Exception {
        byte[] produits = {1, 2, 3};
        byte[] actualites = {4, 5};
        // Type 2 must be cached as produits.png and type 7 as actualites.png. The 99 file shows
        // that an unknown type still lets lastUpdate be saved.
        Files.write(new File(photos, "2.png").toPath(), produits);
        Files.write(new File(photos, "7.png").toPath(), actualites);
        Files.write(new File(photos, "99.png").toPath(), new byte[] {9}); // a module type that the app doesn't know

        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        SharedPreferences prefs = activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE);
        // lastUpdate appears only when the sync ends, so it is the signal to stop idling.
        assertTrue(Launcher.idleUntil(() -> prefs.contains("lastUpdate")));
        assertArrayEquals(produits, Files.readAllBytes(new File(activity.getCacheDir(), "produits.png").toPath()));
        assertArrayEquals(actualites, Files.readAllBytes(new File(activity.getCacheDir(), "actualites.png").toPath()));
    }

    @Test
    public void failedPhotoDownloadLeavesLastUpdateUnsaved() throws Exception {
        Files.write(new File(photos, "2.png").toPath(), new byte[] {1});
        assertTrue(new File(photos, "5.png").mkdir()); // listed, but no file that the server can send
        // One good photo next to a failing one shows that partial success still leaves lastUpdate
        // unsaved.
        assertSyncFailsLeavingLastUpdateUnsaved();
    }

    @Test
    public void unwritableCachedPhotoLeavesLastUpdateUnsaved() throws Exception {
        Files.write(new File(photos, "2.png").toPath(), new byte[] {1});
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "produits.png");
        // A non-empty directory at the cached file's path makes writing produits.png fail.
        assertTrue(new File(cached, "in-the-way").mkdirs());
        assertSyncFailsLeavingLastUpdateUnsaved();
    }

    @Test
    public void unreachableServerLeavesLastUpdateUnsaved() throws Exception {
        // Stopping the server before launch makes every request fail.
        server.stop();
        assertSyncFailsLeavingLastUpdateUnsaved();
    }

    private void assertSyncFailsLeavingLastUpdateUnsaved() throws Exception {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        // The wait ends on the completion log, which the app writes on failure too. The text must
        // match the app's log byte for byte, double space included.
        assertTrue(Launcher.idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Download  compleate"))));
        // The NON OK! suffix is what marks the outcome as failed.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.endsWith("NON OK!")));
        assertFalse(activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).contains("lastUpdate"));
    }

    @Test
    public void startRegistersDownload() throws Exception {
        Launcher.launch(Launcher.launchIntent());
        // The download registration must be recorded with ApplicationID 1042 and type ANDROID.
        assertTrue(Launcher.idleUntil(() -> !server.downloads.isEmpty()));
        Map<String, String> download = server.downloads.get(0);
        assertEquals("1042", download.get("ApplicationID"));
        assertEquals("ANDROID", download.get("type"));
    }
}
