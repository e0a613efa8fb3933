/*
 * Runs one full app start against a SyncServer serving stubs/sync-data, and prints what it
 * observes instead of asserting it. MainActivity is launched from the package's launch intent. The
 * main looper is then driven until lastUpdate is saved and the server has recorded a download and
 * a registration, and then seven more seconds pass. The server is stopped in finally, even when a
 * step throws.
 */
package com.caltedor.xxetxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import syncserver.SyncServer;

/**
 * The app's start, as Android does it: Robolectric creates UIApplication from the manifest and MainActivity is
 * launched from the launcher's intent, with the sync server stand-in serving stubs/sync-data.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SyncServer server = new SyncServer(new File("stubs/sync-data"));
        server.start();
        try {
            MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
            // idleUntil returns false after 20 s; that result is ignored here, so the printout
            // still appears when the sync never finished.
            Launcher.idleUntil(() -> activity.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                    .contains("lastUpdate") && !server.downloads.isEmpty() && !server.registrations.isEmpty());
            // Seven seconds of looper clock lets timed work run, such as hiding the splash, which
            // MainActivityTest expects within six.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
            FrameLayout screen = (FrameLayout) activity.findViewById(android.R.id.content);
            FrameLayout frame = (FrameLayout) screen.getChildAt(0);
            System.out.println("web view URL: " + shadowOf(activity.appView).getLastLoadedUrl());
            System.out.println("header bar visible: " + (activity.findViewById(R.id.lay_header).getVisibility() == View.VISIBLE));
            // Child 1 of the content frame's first child is taken as the splash view, the same
            // position MainActivityTest reads.
            System.out.println("splash visible: " + (frame.getChildAt(1).getVisibility() == View.VISIBLE));
            System.out.println("cached photos: " + String.join(", ", activity.getCacheDir().list()));
            System.out.println("sync server downloads: " + server.downloads + ", registrations: " + server.registrations);
        } finally {
            server.stop();
        }
    }
}
