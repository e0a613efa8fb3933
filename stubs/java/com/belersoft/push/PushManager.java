// Stand-in for the push library com.belersoft.push (not served by any registry) and the push service behind it:
// only the members that the app calls. register() answers as the push service would, with a
// com.google.android.c2dm.intent.REGISTRATION broadcast to the app carrying a registration id made here.
package com.belersoft.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private Context mContext;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void register() {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        mContext.sendBroadcast(intent);
    }

    /** Hex MD5 digest of the text, null for null. */
    public static String getHash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the task on top belongs to another application. */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
}
