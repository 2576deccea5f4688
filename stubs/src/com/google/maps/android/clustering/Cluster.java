// Stand-in for android-maps-utils (served, but it needs the real Google Maps classes, which are
// replaced here). Not the real library: own code with only the members this project calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** Items that lie close together at the map's zoom. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
