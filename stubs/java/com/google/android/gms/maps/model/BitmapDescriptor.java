// Stand-in for Google Maps Android API v2 (a map renderer of a device service; the served versions lack getMap()
// and the support-v4 base): a plain map that keeps what the app gives it and draws nothing.
// A marker icon: an app drawable, or the default marker in a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Real descriptors expose no fields.
     */
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
