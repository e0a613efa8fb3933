/*
 * Holds one map place and builds lists of them from a JSON array reply. parseJSONList reads each
 * array element through parseJSON, which fills each field on its own, so a missing or mistyped key
 * leaves only that field at its default. Equality and hashing use only the id, so two places with
 * the same id compare equal whatever their other fields hold.
 */
package com.caltedor.xxetxy.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerInfo {

	private int id;
	private String title;
	private String description;
	private double latitude;
	private double longitude;
	private String phoneNumber;
	
	public MarkerInfo(int id, String title, String description, double latitude, double longitude, String phoneNumber){
		this.id = id;
		this.title = title;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phoneNumber = phoneNumber;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public LatLng getLocation() {
		return new LatLng(latitude, longitude);
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * Each key is read in its own try so one bad field does not drop the rest; absent keys leave
	 * id and coordinates at 0 and the strings null. For example {"ID":5,"Title":"A"} gives id 5,
	 * title "A", position (0,0) and no phone.
	 */
	public static MarkerInfo parseJSON(JSONObject json){
		int id = 0;
		String title = null;
		String description = null;
		double latitude = 0;
		double longitude = 0;
		String phone = null;
		
		try {					id = json.getInt("ID"); } catch (JSONException e) { }
		try {				 title = json.getString("Title"); } catch (JSONException e) { }
		try { 		   description = json.getString("Description"); } catch (JSONException e) { }
		try {			  latitude = json.getDouble("Latitude"); } catch (JSONException e) { }
		try {			 longitude = json.getDouble("Longitude"); } catch (JSONException e) { }
		try {				 phone = json.getString("Telephone"); } catch (JSONException e) { }
		
		return new MarkerInfo(id, title, description, latitude, longitude, phone);
	}
	
	/**
	 * Returns null when the text is not a JSON array, and an empty list for "[]".
	 */
	public static List<MarkerInfo> parseJSONList(String result_list_string){
		JSONArray markerArray = null;
		try {
			markerArray = new JSONArray(result_list_string);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		List<MarkerInfo> listTags = new ArrayList<MarkerInfo>();
		
		for (int i = 0; i < markerArray.length(); i++) {
			JSONObject json = null;
			try {
				json = (JSONObject) markerArray.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
				// Elements that cannot be read are skipped, so the list can be shorter than the
				// array.
				continue;
			}
			listTags.add(parseJSON(json));
		}
		return listTags;
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj!=null && obj instanceof MarkerInfo && this.id == ((MarkerInfo)obj).getId(); 
	}

	@Override
	public int hashCode() {
		return id;
	}
}
