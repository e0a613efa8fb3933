/*
 * Shows a map of places fetched from a web service and lets the user dial a place's phone number
 * by tapping its info window. onCreate sets up the map and a blocking progress dialog, then starts
 * MarkerLoader, whose background step posts the app ID, device and ordering parameters and parses
 * the JSON reply into MarkerInfo objects. Back on the UI thread the list is stored in mListTags,
 * and displayMarkers redraws every marker and records each Marker against its MarkerInfo in
 * mMarkerPairs so onInfoWindowClick can find the phone number later. The camera is then fitted to
 * all places, plus the current location once one has been read.
 */
package com.caltedor.xxetxy.maps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.caltedor.xxetxy.R;
import com.caltedor.xxetxy.utilities.HTTPUtil;
import com.caltedor.xxetxy.utilities.Settings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoogleMapGeolocActivity extends FragmentActivity  implements GoogleMap.OnInfoWindowClickListener{

	private GoogleMap mGMap;
	/**
	 * Places from the last successful load; null until MarkerLoader returns a parsed list, and
	 * left as it was when a load fails.
	 */
	public List<MarkerInfo> mListTags;
	private MarkerToolTip mToolTip;
	private Location mCurrentLocation;
	private Location destinationLocation;
	private ProgressDialog mLoading;
	
	/**
	 * Maps each marker drawn by displayMarkers to the place it came from; cleared together with
	 * the map so it only holds markers that are shown.
	 */
	private HashMap<Marker, MarkerInfo> mMarkerPairs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_geoloc);
		
		FragmentManager myFragmentManager = getSupportFragmentManager();
	    SupportMapFragment myMapFragment = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.map);
	    mGMap = myMapFragment.getMap();					// Google Map Fragment 
	    
	    //GoogleMap properties
	    mGMap.setMyLocationEnabled(false);
	    mGMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGMap.setOnInfoWindowClickListener(this);
	    
	    // Not cancelable, so the user cannot dismiss it while MarkerLoader runs; onPostExecute
	    // dismisses it whether or not the reply could be parsed.
	    mLoading = new ProgressDialog(this);
	    mLoading.setMessage("Attendez...");
	    mLoading.setCancelable(false);
	    
	    mMarkerPairs = new HashMap<Marker, MarkerInfo>();
		    
	    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	    
	    // Started last so that mLoading and mMarkerPairs already exist when onPreExecute and
	    // onPostExecute use them.
	    new MarkerLoader().execute();
	}

	public void displayMarkers(){
		// Removing the old markers and their pairs first keeps a reload from drawing each place
		// twice.
		mGMap.clear();
		mMarkerPairs.clear();
		
		// With no places the method returns before zoomToShowAllMarkers, whose bounds builder
		// throws when nothing has been included.
		if(mListTags==null || mListTags.size()<=0) return;
			
		for (MarkerInfo markerInfo : mListTags) {
			
			// A last-known fix is read for each place and its coordinates are overwritten with the
			// place's, so after the loop destinationLocation holds the last place in the list, or
			// null when no enabled provider has a fix.
			destinationLocation = getlocation();
			if(destinationLocation!=null){
				destinationLocation.setLatitude(markerInfo.getLatitude());
				destinationLocation.setLongitude(markerInfo.getLongitude());
			}
			
			Marker marker = mGMap.addMarker(new MarkerOptions()
									   .position(markerInfo.getLocation())
									   .title(markerInfo.getTitle())
									   .snippet(markerInfo.getDescription())
									   .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_location_place_green)));
			
			
			mMarkerPairs.put(marker, markerInfo);
		}
		// Every info window is then built by the adapter from the marker's title and snippet.
		mToolTip = new MarkerToolTip(this);
		mGMap.setInfoWindowAdapter(mToolTip);
		mGMap.setOnInfoWindowClickListener(this);
		zoomToShowAllMarkers();
	}

	/**
	 * Fits the camera to a box around every place and, when set, the current location, with 100
	 * pixels of padding. For example, places at (10,20) and (12,25) give bounds from (10,20) to
	 * (12,25).
	 */
	private void zoomToShowAllMarkers() {
		LatLngBounds.Builder bc = new LatLngBounds.Builder();

		for (MarkerInfo item : mListTags) {
		    bc.include(item.getLocation());
		}
		
		if(mCurrentLocation!=null)
			bc.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
			

		mGMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 100));
	}
	
	/**
	 * Asks only enabled providers, in the order LocationManager lists them, and returns the first
	 * cached fix that is not null, or null when none has one; it does not request new updates.
	 */
	public Location getlocation(){
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location l = null;
		for (int i=0; i<providers.size(); i++) {
		    l = lm.getLastKnownLocation(providers.get(i));
		    if (l != null) break;
		}
		return l;
	}
	
	/**
	 * Reads the current fix, adds a green default marker for it and refits the camera so it shows
	 * with the places. This marker is not put in mMarkerPairs, so tapping its window dials
	 * nothing.
	 */
	public boolean onMyLocationButtonClick() {
		mCurrentLocation = getlocation();
		if(mCurrentLocation!=null){

			// Id 0 and no phone number.
			MarkerInfo currentLocTag = new MarkerInfo(0,"Current Location","",mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(),null);
			
			mGMap.addMarker(new MarkerOptions()
					   .position(currentLocTag.getLocation())
					   .title(currentLocTag.getTitle())
					   .snippet(currentLocTag.getDescription())
					   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
			zoomToShowAllMarkers();
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		Log.i("GoogleMapsGeolocActivity","On tooltip click,"+clickedMarker.getId());
		MarkerInfo markerInfo = null;
		if(mMarkerPairs!=null){
			// The place is found by comparing marker ids rather than by looking up the clicked
			// object; the first matching id wins.
			Iterator<Marker> it = mMarkerPairs.keySet().iterator();
			while (it.hasNext()) {
				Marker m = it.next();
				if(m.getId().equals(clickedMarker.getId())){					
					markerInfo = mMarkerPairs.get(m);
					break;
				}					
			}
			
			// Windows of markers that are not mapped to a place, or places without a phone number,
			// do nothing when tapped.
			if(markerInfo==null || TextUtils.isEmpty(markerInfo.getPhoneNumber()))
				return;
			if(destinationLocation!=null){
				destinationLocation.setLatitude(markerInfo.getLatitude());
				destinationLocation.setLongitude(markerInfo.getLongitude());
			}
			
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.fromParts("tel", markerInfo.getPhoneNumber(), null));
			startActivity(intent);
		}
	}

	/**
	 * Loads the places off the UI thread; its Long arguments are not read.
	 */
	private class MarkerLoader extends AsyncTask<Long, Void, List<MarkerInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading.show();
		}
		
		@Override
		protected List<MarkerInfo> doInBackground(Long... arg) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(HTTPUtil.APP_ID_GET_PARAM, Settings.getInstance().getCaltedorAppId()));
        	params.add(new BasicNameValuePair(HTTPUtil.DEVICE_ID_GET_PARAM, HTTPUtil.DEVICE_TEST_PARAM));
        	params.add(new BasicNameValuePair(HTTPUtil.ORDER_BY_GET_PARAM, HTTPUtil.MARKER_ORDER_PARAM));
        	
			// The app ID goes both into the formatted address and into the form parameters.
			String data = String.format(HTTPUtil.MAP_TAGS_WS_LINK, Settings.getInstance().getCaltedorAppId());
        	
			data = HTTPUtil.postData(params, data);
			// A null reply means the request failed; parseJSONList can also return null when the
			// body is not a JSON array.
			if(data!=null)
				return MarkerInfo.parseJSONList(data);
			return null;
		}

		@Override
		protected void onPostExecute(List<MarkerInfo> result_list) {
			super.onPostExecute(result_list);
			mLoading.dismiss();
			// On failure the markers already on the map stay as they are.
			if(result_list!=null) {
				mListTags = result_list;
				displayMarkers();
			}
		}
	}
}
