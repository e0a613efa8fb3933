/*
 * Keeps app-wide settings in one lazily created instance. initialize must be called with a Context
 * before the values from the bundled properties file or the device token are available; until then
 * those getters return null. The device token is what PushManager.getHash returns for the
 * telephony device ID, or for the Android ID when there is none. Alias, registration ID and
 * coordinates are set by callers and collected by generateJSON into the registration object, keyed
 * by the names in Constants.
 */
package com.caltedor.xxetxy.utilities;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belersoft.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Settings wrapper class.<br />
 *A single access point from other classes <br />
 *to use for access to the application settings.
 */
public class Settings {

	private Context mAppContext;
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static Settings instance;
	private String mDeviceAlias;
	private String mRegId;
	/**
	 * Static, unlike the other fields, so getDeviceToken needs no instance; setDeviceToken on any
	 * instance changes it for all.
	 */
	private static String mDeviceToken;
	private String gmailProjectID;
	private String gcmApiKey;
	private String caltedorAppID;
	private String regServerUrl;
	private double dblLatitude;
	private double dblLongitude;

	/**
	 * Protected so callers go through getInstance.
	 */
	protected Settings() {

	}
	public static Settings getInstance() {
		if(instance == null) {
			instance  = new Settings();
		}
		return instance;		
	}

	public void initialize(Context context) {
		mAppContext = context;
		Properties properties = new Properties();
		try {
			// The file is read as a class-path resource; if reading throws IOException, the four
			// values below stay null.
			InputStream in = mAppContext.getClass().getResourceAsStream("/assets/caltedor.properties");
			properties.load(in);
			in.close();
			gmailProjectID = properties.getProperty("gmailProjectId");
			gcmApiKey = properties.getProperty("apiKey");
			regServerUrl = properties.getProperty("regServerUrl");
			caltedorAppID = properties.getProperty("caltedorAppID");
			
		} catch(IOException e) {
			
		}
		
		// Set device token
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Runs on every initialize call and overwrites any token set earlier through
		// setDeviceToken.
		if (tm.getDeviceId() != null) {
			mDeviceToken = PushManager.getHash(tm.getDeviceId());
			Log.d("IMEI", mDeviceToken);
		} else {
			// fall back to the Android ID when no device ID is available
			final String android_id = android.provider.Settings.Secure.getString(mAppContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			mDeviceToken = PushManager.getHash(android_id);
			Log.d("IMEI", mDeviceToken);
		}

	}

	public String getRegServerUrl() {
		return regServerUrl;
	}
	
	public String getRegId() {
		return mRegId;
	}

	public String getDeviceAlias() {
		return mDeviceAlias;
	}

	public String getSenderId() {
		return gmailProjectID;
	}
	public String getApiKey() {
		return gcmApiKey;
	}
	public String getCaltedorAppId() {
		return caltedorAppID;
	}

	/**
	 * This and getQuietTime return fixed values and read no stored setting.
	 */
	public boolean isEnabled() {
		return true;
	}

	public int getQuietTime() {
		return 0;
	}

	/**
	 * Builds a multi-line description of the default zone; for a raw offset of one hour it ends
	 * with "Offset : 3600".
	 */
	public String getStringTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		String timeZone = tz.getDisplayName(false, TimeZone.SHORT) + ",\n Timezone id : " + tz.getID()
				+ ",\n Offset : " + ((tz.getRawOffset() / 1000)) ;
		return timeZone;
	}

	public long getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		// Raw offset in seconds, without daylight saving; a raw offset of minus five hours gives
		// -18000.
		long timeZone = ((tz.getRawOffset() / 1000)) ;
		return timeZone;
	}
	/**
	 * Gets the longitude.
	 * @return Longitude
	 */
	public double getLongitude() {
		return dblLongitude;
	}

	/**
	 * Sets the longitude.
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.dblLongitude = longitude;
	}

	/**
	 * Gets the latitude.
	 * @return Latitude
	 */
	public double getLatitude() {
		return dblLatitude;
	}

	/**
	 * Sets the latitude.
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.dblLatitude = latitude;
	}
	
	/**
	 * Sets Device Alias.
	 * @param alias
	 */
	public void setDeviceAlias(String alias) {
		mDeviceAlias = alias;
	}
	
	/**
	 * Sets Registration ID.
	 * @param regId
	 */
	public void setRegId(String regId) {
		mRegId = regId;
	}
	
	/**
	 * Gets device ID to identify the user
	 * @return DeviceToken
	 */
	public static String getDeviceToken() {
		return mDeviceToken;
	}
	
	/**
	 * Set the device token to identify the user
	 */
	public void setDeviceToken(String deviceToken) {
		mDeviceToken = deviceToken;
	}
	
	/**
	 * Generate JSON object with Caltedor information
	 * @return {@link JSONObject}
	 */
	public static JSONObject generateJSON() {
		// Returns null if any put throws, as JSONObject.put does for a NaN or infinite coordinate.
		JSONObject json = null;
		Settings settings = Settings.getInstance();
		try {
			json = new JSONObject();
			json.put(Constants.CALTEDOR_APP_ID, settings.getCaltedorAppId());
			json.put(Constants.DEVICE_TOKEN, getDeviceToken());
			json.put(Constants.DEVICE_REG_ID, settings.getRegId());
			json.put(Constants.API_KEY, settings.getApiKey());
			json.put(Constants.DEVICE_ALIAS, settings.getDeviceAlias());
			json.put(Constants.DEVICE_TAG, "data/text/etc.");
			json.put(Constants.DEVICE_TYPE, Build.MODEL);
			json.put(Constants.DEVICE_OS, Build.VERSION.RELEASE);
			json.put(Constants.USER_LANGUAGE, Locale.getDefault().getLanguage());
			// Coordinates that were never set are sent as 0.
			json.put(Constants.GEOLOCATION_DATA_LAT, settings.getLatitude());
			json.put(Constants.GEOLOCATION_DATA_LNG, settings.getLongitude());
			json.put(Constants.ACTIVE, "1");
			json.put(Constants.ENABLED, "1");
			// The offset is sent in seconds, from getTimeZoneOffset.
			json.put(Constants.TIME_ZONE, settings.getTimeZoneOffset());
		} catch (JSONException e) {
			json =  null;
		}
			
		return json;
	}
}
