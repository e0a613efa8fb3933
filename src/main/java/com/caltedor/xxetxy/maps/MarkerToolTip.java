/*
 * Supplies the map's info windows by inflating a balloon layout and filling it with the marker's
 * title and its snippet rendered as HTML. Both adapter callbacks return the same kind of view, and
 * since getInfoWindow never returns null the map uses it as the whole window, frame included.
 */
package com.caltedor.xxetxy.maps;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caltedor.xxetxy.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerToolTip implements GoogleMap.InfoWindowAdapter{

	private Context mContext;
	private View infoWindow;

	public MarkerToolTip(Context context){
		mContext = context;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return getMarkerInfoWindow(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return getMarkerInfoWindow(marker);
	}
	
	/**
	 * A new view is inflated on every call; infoWindow only keeps the latest one.
	 */
	private View getMarkerInfoWindow(Marker marker){
		LayoutInflater inflater = LayoutInflater.from(mContext);

		infoWindow = inflater.inflate(R.layout.marker_ballon_layout, null);
        
        TextView tvTitle = ((TextView) infoWindow.findViewById(R.id.ballon_tv_tile));
        tvTitle.setText(marker.getTitle());
		
        TextView tvDetails = ((TextView) infoWindow.findViewById(R.id.ballon_tv_snippet));
        tvDetails.setText(Html.fromHtml(marker.getSnippet()));
        
        return infoWindow;
	}
}
