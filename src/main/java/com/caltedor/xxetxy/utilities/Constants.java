/*
 * Holds shared integer codes and string keys. Some ints share values, so a code only means
 * something within its own group: NOTIFICATION_RECEIVED and DAILY are both 1, and WEEKLY and
 * SELECT_HOUR are both 2.
 */
package com.caltedor.xxetxy.utilities;

public class Constants {


    public static final int NONE = 0;
    
    public static final int NOTIFICATION_RECEIVED = 1;
    
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;

    public static final int SELECT_HOUR = 2;
    public static final int HOUR_NOT_VALIDE = 3;

    public final static String PREFERENCES_FILE = "preferences";

    /**
     * Most of these keys name the fields of the registration object built by
     * Settings.generateJSON, so renaming one changes what the server receives.
     */
    public final static String SENDER_ID = "project_id_";
    public final static String API_KEY = "application_api_key_";
    public static final String SERVER_ADDRESS = "server_address_";
    public final static String TIME_ZONE = "timezone_";
    public final static String QUIET_TIME = "quiet_time_";
    public final static String ENABLED = "enabled_";
    public final static String DEVICE_TAG = "device_tag_";
    public final static String DEVICE_ALIAS = "device_alias_";
    
    public final static String DEVICE_OS = "device_os_";
    
    public final static String DEVICE_TYPE = "device_type_";
    public final static String DEVICE_TOKEN = "device_token_";
    public final static String DEVICE_REG_ID = "device_registrationid_";
    public final static String USER_LANGUAGE = "user_language_";
    public final static String GEOLOCATION_DATA_LAT = "geolocation_data_lat_";
    public final static String ACTIVE = "active_";
    public final static String GEOLOCATION_DATA_LNG = "geolocation_data_lng_";
    
    public static final String CALTEDOR_APP_ID = "caltedor_appID";

}
