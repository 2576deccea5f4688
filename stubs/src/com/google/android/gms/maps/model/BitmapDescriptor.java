// Stand-in for play-services-maps (Google Maps draws through Google Play services, which these
// machines lack). Not the real library: own code with only the members this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap, or the default pin in a hue. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image, or null for the default pin. (Used by the map's drawing.) */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default pin's hue in degrees. (Used by the map's drawing.) */
    public float getHue() {
        return hue;
    }
}
