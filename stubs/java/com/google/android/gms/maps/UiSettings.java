// Stand-in for Google Maps Android API v2 (a map renderer of a device service; the served versions lack getMap()
// and the support-v4 base): a plain map that keeps what the app gives it and draws nothing.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mMyLocationButtonEnabled = true;

    /**
     * Only stored; nothing drawn.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
