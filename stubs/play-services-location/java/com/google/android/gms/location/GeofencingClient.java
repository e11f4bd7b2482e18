// Stand-in for the Play services class GeofencingClient, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the added geofences and, while any are registered, follows the GPS provider. A fix that
 * takes the device into or out of a geofence's circle sends that geofence's PendingIntent with an
 * event for GeofencingEvent.fromIntent. Turning location off drops every geofence and sends
 * GEOFENCE_NOT_AVAILABLE. DWELL transitions and expiration are not applied.
 */
public class GeofencingClient {
    /** A registered geofence and what the last fix said about it (null before the first fix). */
    private static final class Fence {
        final Geofence geofence;
        final int initialTrigger;
        final PendingIntent pendingIntent;
        Boolean inside;

        Fence(Geofence geofence, int initialTrigger, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.initialTrigger = initialTrigger;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onLocationOff();
        }
    };

    GeofencingClient(Context context) {
        this.context = context;
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Adds the geofences, replacing any with the same request id; needs ACCESS_FINE_LOCATION. */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        if (fences.isEmpty()) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        }
        for (Geofence geofence : request.geofences) {
            fences.put(geofence.getRequestId(), new Fence(geofence, request.initialTrigger, pendingIntent));
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            Fence fence = fences.get(id);
            if (fence != null) drop(fence);
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeGeofences(PendingIntent pendingIntent) {
        for (Fence fence : new ArrayList<>(fences.values())) {
            if (fence.pendingIntent.equals(pendingIntent)) drop(fence);
        }
        return Tasks.forResult(null);
    }

    private synchronized void onFix(Location fix) {
        float[] distance = new float[1];
        for (Fence fence : new ArrayList<>(fences.values())) {
            Geofence geofence = fence.geofence;
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), geofence.latitude, geofence.longitude, distance);
            boolean inside = distance[0] <= geofence.radiusMeters;
            if (fence.inside != null && fence.inside == inside) continue;
            boolean first = fence.inside == null;
            fence.inside = inside;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            // On the first fix the transition also needs its initial-trigger flag, which has the same value.
            if ((geofence.transitionTypes & transition) != 0 && (!first || (fence.initialTrigger & transition) != 0)) {
                send(fence, transition, fix);
            }
        }
    }

    private synchronized void onLocationOff() {
        Set<PendingIntent> pendingIntents = new LinkedHashSet<>();
        for (Fence fence : fences.values()) pendingIntents.add(fence.pendingIntent);
        for (PendingIntent pendingIntent : pendingIntents) {
            removeGeofences(pendingIntent);
            deliver(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void send(Fence fence, int transition, Location fix) {
        deliver(fence.pendingIntent, new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(List.of(fence.geofence.getRequestId())))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, fix));
    }

    /** A cancelled PendingIntent can no longer be told anything, so its geofences go. */
    private void deliver(PendingIntent pendingIntent, Intent event) {
        try {
            pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            removeGeofences(pendingIntent);
        }
    }

    private void drop(Fence fence) {
        fences.remove(fence.geofence.getRequestId());
        if (fences.isEmpty()) locationManager.removeUpdates(listener);
    }
}
