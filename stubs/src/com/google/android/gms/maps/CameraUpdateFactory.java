// Stand-in for play-services-maps (Google Maps draws through Google Play services, which these
// machines lack). Not the real library: own code with only the members this project calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on latLng, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(latLng, zoom));
    }

    /** The highest zoom that shows the whole of bounds, with padding pixels left free on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, current) -> map.fit(bounds, padding));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((map, current) -> new CameraPosition(current.target, current.zoom + 1));
    }
}
