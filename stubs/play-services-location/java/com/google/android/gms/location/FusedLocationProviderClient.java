// Stand-in for the Play services class FusedLocationProviderClient, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves fused-location calls from the platform LocationManager: fresh fixes come from the GPS
 * provider, and the last location is the newest fix held by any enabled provider. Every call
 * needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Succeeds with null when no provider holds a fix. */
    public Task<Location> getLastLocation() {
        if (!permitted()) return Tasks.forException(noPermission());
        return Tasks.forResult(newestKnownLocation());
    }

    /**
     * The newest known fix if it is at most maxUpdateAge old, otherwise the next GPS fix, or null
     * when none comes within the duration. The token is not watched; the app passes none.
     */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        if (!permitted()) return Tasks.forException(noPermission());
        Location known = newestKnownLocation();
        if (known != null && known.getElapsedRealtimeAgeMillis() <= request.maxUpdateAgeMillis) {
            return Tasks.forResult(known);
        }
        TaskCompletionSource<Location> result = new TaskCompletionSource<>();
        CancellationSignal signal = new CancellationSignal();
        Handler main = new Handler(Looper.getMainLooper());
        locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, signal, main::post, location -> {
            main.removeCallbacksAndMessages(signal);
            result.trySetResult(location);
        });
        // Long.MAX_VALUE means no limit; adding it to the clock would overflow.
        if (request.durationMillis != Long.MAX_VALUE) {
            main.postDelayed(() -> {
                signal.cancel();
                result.trySetResult(null);
            }, signal, request.durationMillis);
        }
        return result.getTask();
    }

    /** Registers the callback with the GPS provider; throws SecurityException without permission. */
    public synchronized Task<Void> requestLocationUpdates(
            LocationRequest request, LocationCallback callback, Looper looper) {
        if (!permitted()) throw noPermission();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(List.of(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        LocationListener previous = listeners.put(callback, listener);
        if (previous != null) locationManager.removeUpdates(previous);
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.platformRequest, new Handler(looper)::post, listener);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private Location newestKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null
                    && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        return newest;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private static SecurityException noPermission() {
        return new SecurityException("Location access needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    }
}
