// Stand-in for play-services-location (not in the build). Not the real library: own code with
// only the members this project calls. Locations come from Android's LocationManager (which a
// Robolectric run sets through ShadowLocationManager).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Registered callbacks, shared by all clients as they are in Play services. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
        }
    }

    /** The providers that can deliver a fix: every enabled one except the passive provider. */
    private List<String> providers(LocationManager manager) {
        List<String> list = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && manager.isProviderEnabled(provider)) list.add(provider);
        }
        return list;
    }

    /** The newest last known location of any provider, or null when the device knows none. */
    private Location newestKnown(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    /** The device's most recent location; the task's result is null when none is known. */
    public Task<Location> getLastLocation() {
        checkPermission();
        return Tasks.forResult(newestKnown(manager()));
    }

    /**
     * Delivers each fix of the enabled providers to callback on looper, starting with the newest
     * known location when there is one.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        checkPermission();
        removeLocationUpdates(callback);
        LocationManager manager = manager();
        Looper target = looper != null ? looper : Looper.getMainLooper();
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listener);
        }
        for (String provider : providers(manager)) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, target);
        }
        Location known = newestKnown(manager);
        if (known != null) {
            new Handler(target).post(() -> {
                boolean active;
                synchronized (LISTENERS) {
                    active = LISTENERS.get(callback) == listener;
                }
                if (active) listener.onLocationChanged(known);
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) manager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
