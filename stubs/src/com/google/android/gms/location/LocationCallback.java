// Stand-in for play-services-location (not in the build). Not the real library: own code with
// only the members this project calls.
package com.google.android.gms.location;

/** Receives the locations asked for with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
