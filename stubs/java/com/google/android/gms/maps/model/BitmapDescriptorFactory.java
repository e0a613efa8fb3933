// Stand-in for Google Maps Android API v2 (a map renderer of a device service; the served versions lack getMap()
// and the support-v4 base): a plain map that keeps what the app gives it and draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0.0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
