// Stand-in for play-services-location (not in the build). Not the real library: own code with
// only the members this project calls.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One delivery of location updates, oldest first. */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    /** locations must not be empty. */
    public static LocationResult create(List<Location> locations) {
        if (locations.isEmpty()) throw new IllegalArgumentException("a result holds at least one location");
        return new LocationResult(locations);
    }

    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }
}
