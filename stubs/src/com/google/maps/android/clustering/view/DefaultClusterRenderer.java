// Stand-in for android-maps-utils (served, but it needs the real Google Maps classes, which are
// replaced here). Not the real library: own code with only the members this project calls.
// Draws each cluster as a numbered circle (when shouldRenderAsCluster says so) or its items as
// single markers; an item that stays single keeps its marker across re-clusterings.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each new grouping is drawn at once, with no animation, unlike the library's renderer, which by
 * default animates markers as they join or leave clusters; this class also implements no
 * ClusterRenderer interface.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 4;
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final Context context;
    private final GoogleMap map;
    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> itemMarkers = new LinkedHashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
        this.clusterManager = clusterManager;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Gives the item's marker the item's title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** The marker of an item drawn on its own, or null. */
    public Marker getMarker(T clusterItem) {
        return itemMarkers.get(clusterItem);
    }

    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    /** Draws the new grouping. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : new ArrayList<>(markerClusters.keySet())) clusterManager.getClusterMarkerCollection().remove(marker);
        markerClusters.clear();

        Set<T> singles = new LinkedHashSet<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(clusterIcon(cluster.getSize())));
                markerClusters.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
            } else {
                singles.addAll(cluster.getItems());
            }
        }
        for (Map.Entry<T, Marker> entry : new ArrayList<>(itemMarkers.entrySet())) {
            boolean onMap = map.getMarkers().contains(entry.getValue());
            if (!singles.contains(entry.getKey()) || !onMap) {
                if (onMap) clusterManager.getMarkerCollection().remove(entry.getValue());
                itemMarkers.remove(entry.getKey());
                markerItems.remove(entry.getValue());
            }
        }
        for (T item : singles) {
            if (itemMarkers.containsKey(item)) continue;
            MarkerOptions options = new MarkerOptions().position(item.getPosition());
            onBeforeClusterItemRendered(item, options);
            Marker marker = clusterManager.getMarkerCollection().addMarker(options);
            itemMarkers.put(item, marker);
            markerItems.put(marker, item);
            onClusterItemRendered(item, marker);
        }
    }

    /** A circle with the size (or its bucket, as "50+"), darker for bigger clusters. */
    private Bitmap clusterIcon(int size) {
        String text = String.valueOf(size);
        float hue = 220;
        for (int i = BUCKETS.length - 1; i >= 0; i--) {
            if (size >= BUCKETS[i]) {
                text = BUCKETS[i] + "+";
                hue = 220 - 30 * (i + 1);
                break;
            }
        }
        float density = context.getResources().getDisplayMetrics().density;
        int diameter = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(200, 255, 255, 255));
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        // The hue here drops by 30 degrees for each bucket reached, while the library's renderer
        // shades the hue continuously with the cluster's size.
        paint.setColor(Color.HSVToColor(new float[]{(hue + 360) % 360, 0.8f, 0.8f}));
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f - 3 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, diameter / 2f, diameter / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
