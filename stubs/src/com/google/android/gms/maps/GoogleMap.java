// Stand-in for play-services-maps (Google Maps draws through Google Play services, which these
// machines lack). Not the real library: own code with only the members this project calls.
// The map keeps its markers, shapes, type, camera, padding, listeners and info-window adapter,
// and calls the listeners when a run taps: tapMarker, tapInfoWindow, tapMap (or a touch on the
// map's view). Its projection is Web Mercator with 256 dp tiles, as Google's.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers, circles, polygons, camera, padding and listeners in plain fields, and turns each
 * change into a redraw of its MapSurface, which paints only the markers that markersForDrawing
 * returns. The camera holds just a target and a zoom clamped to 2..21, with no bearing or tilt as
 * Google's CameraPosition has. setCamera posts at most one pending idle call at a time on the main
 * looper, while Google's map sends onCameraIdle when a move, animation or gesture ends.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        /** The whole info window, or null to use getInfoContents in the default frame. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** true: the tap is handled; false: the map centres on the marker and opens its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private MapSurface surface;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean idlePending = false;
    private int nextMarkerId = 0;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) closeInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            if (infoWindowMarker == marker) closeInfoWindow();
            markers.remove(marker);
            redraw();
        }

        @Override
        public void changed(Marker marker) {
            redraw();
        }
    };

    GoogleMap(MapSurface surface) {
        attach(surface);
    }

    void attach(MapSurface surface) {
        this.surface = surface;
        surface.setMap(this);
    }

    // ---- content ----

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        Marker marker = new Marker(host, "m" + nextMarkerId++, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Circles and polygons are only kept in lists and never drawn, and adding one triggers no
     * redraw; Google's map paints them.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker and shape. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
        circles.clear();
        polygons.clear();
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Needs a granted location permission, else throws SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = surface.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only the flag is stored; unlike Google's map, no location dot or my-location button
        // appears.
        myLocationEnabled = enabled;
    }

    /** Pixels at the map's edges kept free of the camera's target area. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        redraw();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(this, camera));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The camera is at its end at once; the callback's onFinish follows on the main thread. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        setCamera(update.apply(this, camera));
        if (callback != null) main.post(callback::onFinish);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        redraw();
        if (!idlePending) {
            idlePending = true;
            main.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            });
        }
    }

    /** The camera that shows all of bounds with padding pixels free on each side. */
    CameraPosition fit(LatLngBounds bounds, int pad) {
        // Before layout, viewWidth and viewHeight fall back to the display size, so this gives a
        // camera where Google's newLatLngBounds(bounds, padding) throws IllegalStateException
        // because the map's size is 0.
        float width = viewWidth() - padding[0] - padding[2] - 2f * pad;
        float height = viewHeight() - padding[1] - padding[3] - 2f * pad;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        if (spanX < 0) spanX += 1;
        double spanY = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
        double tile = 256 * density();
        double zoom = MAX_ZOOM;
        if (spanX > 0) zoom = Math.min(zoom, log2(Math.max(1, width) / (tile * spanX)));
        if (spanY > 0) zoom = Math.min(zoom, log2(Math.max(1, height) / (tile * spanY)));
        double centreY = (mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2;
        LatLng centre = new LatLng(latitudeOf(centreY), bounds.getCenter().longitude);
        return new CameraPosition(centre, (float) zoom);
    }

    // ---- taps a run (or a touch on the map's view) makes ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The info window on screen, or null. */
    public View getShownInfoWindow() {
        return infoWindowView;
    }

    /** A tap on marker: the marker click listener, else centre on it and open its info window. */
    public void tapMarker(Marker marker) {
        if (!markers.contains(marker)) throw new IllegalArgumentException(marker + " is not on the map");
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** A tap on the open info window. */
    public void tapInfoWindow() {
        if (infoWindowMarker == null) throw new IllegalStateException("no info window is open");
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /** A tap on the map away from markers: closes the info window, then the map click listener. */
    public void tapMap(LatLng point) {
        closeInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    // ---- info window ----

    private void openInfoWindow(Marker marker) {
        if (!markers.contains(marker)) return;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) view = surface.bubble(contents);
            }
        }
        if (view == null && marker.getTitle() != null) view = surface.bubble(defaultContents(marker));
        if (view == null) return;
        infoWindowMarker = marker;
        // The view stays live in the layout, so later changes to it show at once and buttons
        // inside it take clicks; Google's map shows the info window as a still image and updates
        // it only when showInfoWindow is called again.
        infoWindowView = view;
        surface.showInfoWindow(view);
    }

    private View defaultContents(Marker marker) {
        Context context = surface.getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        column.addView(title);
        if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            column.addView(snippet);
        }
        return column;
    }

    private void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
        surface.showInfoWindow(null);
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    // ---- projection ----

    private void redraw() {
        surface.invalidate();
        surface.requestLayout();
    }

    int[] padding() {
        return padding;
    }

    float density() {
        return surface.getResources().getDisplayMetrics().density;
    }

    int viewWidth() {
        if (surface.getWidth() > 0) return surface.getWidth();
        DisplayMetrics metrics = surface.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    int viewHeight() {
        if (surface.getHeight() > 0) return surface.getHeight();
        DisplayMetrics metrics = surface.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    List<Marker> markersForDrawing() {
        return markers;
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    /** 0 at the top of the world (85°N), 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return 90 - 360 * Math.atan(Math.exp((mercatorY - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private double worldSize() {
        return 256 * density() * Math.pow(2, camera.zoom);
    }

    private float centreX() {
        return padding[0] + (viewWidth() - padding[0] - padding[2]) / 2f;
    }

    private float centreY() {
        return padding[1] + (viewHeight() - padding[1] - padding[3]) / 2f;
    }

    PointF toScreen(LatLng point) {
        double world = worldSize();
        double dx = (point.longitude - camera.target.longitude) / 360.0;
        double dy = mercatorY(point.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (centreX() + dx * world), (float) (centreY() + dy * world));
    }

    LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double longitude = camera.target.longitude + (x - centreX()) / world * 360.0;
        double latitude = latitudeOf(mercatorY(camera.target.latitude) + (y - centreY()) / world);
        return new LatLng(latitude, longitude);
    }
}
