// Stand-in for android-maps-utils (served, but it needs the real Google Maps classes, which are
// replaced here). Not the real library: own code with only the members this project calls.
// Groups the items by distance at the map's zoom (items within 100 px of a group's first item
// join it) and has the renderer draw the groups; clusters again when the zoom changes.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /** Distance, in pixels of a 256 px world tile, under which items join one cluster. */
    private static final double MAX_DISTANCE_AT_ZOOM = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final List<T> items = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        markers.setOnMarkerClickListener(marker -> {
            T item = renderer.getClusterItem(marker);
            return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        });
        clusterMarkers.setOnMarkerClickListener(marker -> {
            Cluster<T> cluster = renderer.getCluster(marker);
            return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        });
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    /** The collection of the single items' markers. */
    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    /** The collection of the cluster markers. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    /** Replaces the renderer (its markers go) and clusters again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        markers.clear();
        clusterMarkers.clear();
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public synchronized boolean addItem(T item) {
        return items.add(item);
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /** Groups the items at the current zoom; the renderer draws the groups on the main thread. */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        List<T> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(items);
        }
        Set<Cluster<T>> clusters = group(snapshot, zoom);
        clusteredZoom = zoom;
        DefaultClusterRenderer<T> target = renderer;
        main.post(() -> {
            if (target == renderer) target.onClustersChanged(clusters);
        });
    }

    private static double worldX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Each item not yet grouped starts a group and takes in the free items within reach. */
    private Set<Cluster<T>> group(List<T> all, float zoom) {
        double reach = MAX_DISTANCE_AT_ZOOM / 256.0 / Math.pow(2, zoom);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        boolean[] taken = new boolean[all.size()];
        for (int i = 0; i < all.size(); i++) {
            if (taken[i]) continue;
            T seed = all.get(i);
            taken[i] = true;
            List<T> members = new ArrayList<>();
            members.add(seed);
            double sx = worldX(seed.getPosition()), sy = worldY(seed.getPosition());
            for (int j = i + 1; j < all.size(); j++) {
                if (taken[j]) continue;
                LatLng p = all.get(j).getPosition();
                if (Math.hypot(worldX(p) - sx, worldY(p) - sy) <= reach) {
                    taken[j] = true;
                    members.add(all.get(j));
                }
            }
            clusters.add(new Group<>(seed.getPosition(), members));
        }
        return clusters;
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        markerManager.onInfoWindowClick(marker);
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> members;

        Group(LatLng position, List<T> members) {
            this.position = position;
            this.members = Collections.unmodifiableList(members);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }

        @Override
        public String toString() {
            return "Cluster{" + position + ", " + members.size() + " items}";
        }
    }
}
