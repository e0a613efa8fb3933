/*
 * Tests the push path. The app must register its device with the registration server recorded by
 * SyncServer. RECEIVE broadcasts must become either an alert dialog or a notification, depending
 * on whether PowerManager reports the screen as interactive. Messages are injected through push,
 * and a launch intent carrying an alert extra is checked for a delayed dialog.
 */
package com.caltedor.xxetxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.caltedor.xxetxy.utilities.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import syncserver.SyncServer;

/** Jobs 8 and 9: push registration and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersDeviceWithRegistrationServer() throws Exception {
        SyncServer server = new SyncServer(new File("stubs/sync-data"));
        server.start();
        try {
            // Registration runs off the main thread; idleUntil turns the looper until the server
            // has recorded a body, or fails after 20 s.
            assertTrue(Launcher.idleUntil(() -> !server.registrations.isEmpty()));
            // Each recorded registration is JSON text carrying app id 1042 and the registration id
            // that the app saved in Settings.
            JSONObject json = new JSONObject(server.registrations.get(0));
            assertEquals("1042", json.getString("caltedor_appID"));
            assertEquals(Settings.getInstance().getRegId(), json.getString("device_registrationid_"));
            // a registration error carries no id and keeps the one registered
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                    .putExtra("error", "SERVICE_NOT_AVAILABLE"));
            // The receiver runs only when the looper is idled. Without this, the check below would
            // pass whatever the receiver did.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(json.getString("device_registrationid_"), Settings.getInstance().getRegId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void messageInFrontShowsDialogWhoseOkOpensInnerPage() {
        MainActivity activity = Launcher.launch(Launcher.launchIntent()).get();
        // Each case pairs a message with the URL expected after OK. A NEWS: or FLYER: prefix maps
        // to goToInnerPage with news or flyer; other text reloads the index.
        String[][] cases = {{"Bonjour", "file:///android_asset/www/index.html"},
                {"NEWS: soldes", "javascript:goToInnerPage('news')"},
                {"FLYER: nouveau", "javascript:goToInnerPage('flyer')"}};
        for (String[] c : cases) {
            push(c[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The text is read from the android.R.id.message view, so the message must be shown as
            // the dialog's standard message.
            assertEquals(c[0], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click's effect is posted to the main thread, so it is checked only after the
            // idle above.
            assertEquals(c[1], shadowOf(activity.appView).getLastLoadedUrl());
        }
    }

    @Test
    public void messageWithScreenOffIsNotificationOpeningMainActivity() {
        // With the screen reported off, the message must become a notification and not a dialog.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("NEWS: soldes");
        List<Notification> notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(R.drawable.icon, notification.icon);
        assertEquals("Caltedor", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's PendingIntent must open MainActivity with the message in the alert
        // extra, the same extra the launch test feeds in.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NEWS: soldes", opened.getStringExtra("alert"));
    }

    @Test
    public void launchWithAlertShowsDialogAfterEightSeconds() {
        Intent intent = Launcher.launchIntent().putExtra("alert", "Bonjour");
        Launcher.launch(intent);
        // 7.9 s must show nothing, and 0.1 s more must show the dialog, pinning the delay at eight
        // seconds to within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bonjour", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Sends the broadcast to the app's own package with the message extra. The idle then runs the
     * receiver and anything it posts to the main thread.
     */
    private void push(String message) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
