// Stand-in for play-services-maps (Google Maps draws through Google Play services, which these
// machines lack). Not the real library: own code with only the members this project calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
