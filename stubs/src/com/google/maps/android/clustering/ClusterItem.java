// Stand-in for android-maps-utils (served, but it needs the real Google Maps classes, which are
// replaced here). Not the real library: own code with only the members this project calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** An item that the ClusterManager places on the map, alone or in a cluster. */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
