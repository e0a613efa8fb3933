/*
 * Sets up app-wide state when the process starts. It initializes the Settings singleton, registers
 * for push messages, then seeds the stored latitude and longitude from the last known position of
 * a single provider, with GPS preferred over network. The same provider then keeps those
 * coordinates current through the listener. Any exception during the location setup is swallowed,
 * so the app still starts, just without coordinates.
 */
package com.caltedor.xxetxy;

import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.caltedor.xxetxy.utilities.Settings;
import com.belersoft.push.PushManager;

public class UIApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings is set up before anything below writes coordinates into it.
		Settings.getInstance().initialize(this);

		//setup push manager
        PushManager pushManager = PushManager.getInstance();
        pushManager.init(this);
		pushManager.register();
        
		try {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if(isGpsEnabled || isNetworkEnabled){
				Location location;

				//try to get location from gps provider
				if(isGpsEnabled){
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// The limits are 3600000 ms (one hour) and 100 metres between updates
					// delivered to the listener.
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3600000, 100, locationListener);
				}
				else{ //... use network provider and try to get last known location
					location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3600000, 100, locationListener);
				}

				// The last known fix can be null, for example when the provider has no cached
				// position yet; the stored coordinates are then left as they were.
				if(location != null){
					Settings.getInstance().setLatitude(location.getLatitude());
					Settings.getInstance().setLongitude(location.getLongitude());
				}
			}			
			} catch (Exception e) {
			// location lookup failures are ignored
		}
	}		

	/**
	 * Only onLocationChanged does anything; it overwrites the Settings coordinates with each new
	 * fix.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				Settings.getInstance().setLatitude(location.getLatitude());
				Settings.getInstance().setLongitude(location.getLongitude());
				Log.d("LOCATION","Latitude = " + location.getLatitude() + ", Longitute = " + location.getLongitude());
			}
		}
	};}
