// Stand-in for Google Maps Android API v2 (a map renderer of a device service; the served versions lack getMap()
// and the support-v4 base): a plain map that keeps what the app gives it and draws nothing.
// Its view is a plain solid placeholder.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(0xFFB5D3A7);
        return placeholder;
    }

    /**
     * Never null here; the real getMap() is null before onCreateView.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
