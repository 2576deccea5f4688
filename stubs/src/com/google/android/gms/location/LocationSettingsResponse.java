// Stand-in for play-services-location (not in the build). Not the real library: own code with
// only the members this project calls.
package com.google.android.gms.location;

/** The answer of a successful SettingsClient.checkLocationSettings. */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
