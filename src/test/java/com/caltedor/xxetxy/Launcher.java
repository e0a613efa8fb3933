package com.caltedor.xxetxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Launches MainActivity as the launcher does, and runs the main looper while the app's threads work. */
public final class Launcher {

    /**
     * The package manager gives null when the manifest declares no launcher activity.
     */
    public static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, as a real launch does.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because the app's threads run in real time. The 20 ms
        // sleep lets them work between looper passes. Callers assert the result, since a timeout
        // only returns false.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
