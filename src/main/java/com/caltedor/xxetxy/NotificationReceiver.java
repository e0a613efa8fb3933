/*
 * Handles push messaging broadcasts. For a registration that carries an id, it stores the id in
 * Settings and posts Settings' JSON to the registration server URL on a background thread. For a
 * received push, it posts a system notification if the app is in the background or the screen is
 * off, and otherwise re-broadcasts the message under the internal action for MainActivity's
 * receiver to show. Other actions are only logged.
 */
package com.caltedor.xxetxy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.caltedor.xxetxy.utilities.HTTPUtil;
import com.caltedor.xxetxy.utilities.Settings;
import com.belersoft.push.PushManager;

import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final Settings settings = Settings.getInstance();
		String action = intent.getAction();
        // A registration broadcast with no registration_id falls through to the final log branch.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION") && intent.getStringExtra("registration_id") != null) {
        	settings.setRegId(intent.getStringExtra("registration_id"));
        	// onReceive runs on the main thread, so the HTTP post runs on its own thread.
        	new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject json = Settings.generateJSON();
					HTTPUtil.postData(json, settings.getRegServerUrl());
					Log.i(LOG_TAG, "Registered device [JSON = " + json + "]");
				}		
			}).start();
        }
        else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {

        	PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			if(PushManager.isApplicationSentToBackground(context) || !powerManager.isScreenOn())
			{
	        	long when = System.currentTimeMillis();

	            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	            
	            Notification notification = new Notification(R.drawable.icon, intent.getStringExtra("message"), when);
	            String title = context.getString(R.string.app_name);
	            
	            Intent notificationIntent = new Intent(context, MainActivity.class);
	            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on top of the stack
	            // instead of stacking a new one.
	            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            notificationIntent.setAction("com.caltedor.android.notif");
	        	notificationIntent.putExtra("alert", intent.getStringExtra("message"));
	        	// Every push extra is copied as a string; getStringExtra gives null for values
	        	// that are not strings.
	        	Set<String> keys = intent.getExtras().keySet();
	        	for (String key : keys) {
	        	    if(intent.hasExtra(key)) {
	        	    	notificationIntent.putExtra(key, intent.getStringExtra(key));
	        	    }
	        	}
                // The random value serves both as the PendingIntent request code, so one
                // notification's extras do not replace another's, and as the notification id, so
                // each push gets its own entry.
                int requestID = new Random().nextInt() + 1;
	            PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, 0);
	            
	            notification.setLatestEventInfo(context, title, intent.getStringExtra("message"), contentIntent);
	            // The notification is removed when tapped and plays the default sound.
	            notification.flags |= Notification.FLAG_AUTO_CANCEL;
	            notification.defaults |= Notification.DEFAULT_SOUND;
	            
	            notificationManager.notify(requestID, notification);
			}
			else {
				Intent internalIntent = new Intent();
	    		internalIntent.setAction("com.caltedor.android.notif");
	    		internalIntent.putExtra("alert", intent.getStringExtra("message"));
	    		context.sendBroadcast(internalIntent, Manifest.permission.C2D_MESSAGE);			
			}
            
        	// Extras are logged in both branches.
        	logPushExtras(intent);
        }
        else {
        	Log.d(LOG_TAG, "Other action [" + action + "]");
        }
	}

	private void logPushExtras(Intent intent)
	{
		 Set<String> keys = intent.getExtras().keySet();
		 for (String key : keys) {
		 Log.i(LOG_TAG, "Push Notification Extra: [" + key + " : " + intent.getStringExtra(key) + "]");
		}
	}
}
