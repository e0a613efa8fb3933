/*
 * Sends form-encoded or JSON bodies by HTTP POST and returns the reply text. Both public postData
 * overloads build an entity and pass it to one private method that runs the request on a new
 * client, reads the body as UTF-8 and shuts the client down. Failures are caught and show up only
 * as a null return, so callers must check for null.
 */
package com.caltedor.xxetxy.utilities;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HTTPUtil {

	/**
	 * Holds a %s placeholder that MarkerLoader fills with the app ID through String.format.
	 */
	public static final String MAP_TAGS_WS_LINK =  "http://sync-server.example:8080/websitebuilder2.5/services/synclocations2.aspx?ApplicationID=%s&DeviceID=TEST&OrderBy=DISTANCE";
	public static final String IMAGES_UPDATES_LINK =  "http://sync-server.example:8080/WebSiteBuilder2.5/Services/SyncBackgroundPhotos.aspx";
	
	/**
	 * Form field names and fixed values sent with the place request.
	 */
	public static final String APP_ID_GET_PARAM = "ApplicationID";
	public static final String DEVICE_ID_GET_PARAM = "DeviceID";
	public static final String ORDER_BY_GET_PARAM = "OrderBy";
	public static final String DATE_LAST_UP_GET_PARAM = "LastUpdate";
	
	public static final String MARKER_ORDER_PARAM = "DISTANCE";
	public static final String DEVICE_TEST_PARAM = "TEST";
	
	public static String postData(JSONObject jsonParams, String serverURL) {
		
        StringEntity parameters = null;
		try {
			// The whole object is serialised as the body and labelled application/json.
			parameters = new StringEntity(jsonParams.toString());
			parameters.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			return postData(parameters, serverURL);
		} catch (UnsupportedEncodingException e) {
		}
		return null;
     }
	
	public static String postData(List<NameValuePair> nameValuePairs, String serverURL) {
		
        UrlEncodedFormEntity parameters = null;
		try {
			// Encodes the pairs as an application/x-www-form-urlencoded body.
			parameters = new UrlEncodedFormEntity(nameValuePairs);
			return postData(parameters, serverURL);
        } catch (UnsupportedEncodingException e) {
		}
		return null;
    }
	
    /**
     * Accepts any StringEntity subtype, which covers both the form entity and the plain JSON
     * entity.
     */
    private static <T extends StringEntity> String postData(T parameters, String serverURL) {
        
    	HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(serverURL);
        String answofServer = null;
        try 
        {
            httppost.setEntity(parameters);
            HttpResponse httpresponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpresponse.getEntity();
            answofServer = EntityUtils.toString(httpEntity, HTTP.UTF_8);
            Log.i("http resp", answofServer.toString());
        }
        catch (ClientProtocolException e) 
        {
        } 
        catch (IOException e) 
        {
        }
        // Runs after success or a caught exception, so the connections are released either way.
        httpclient.getConnectionManager().shutdown();
        return answofServer;
    }
}
