// Stand-in for the Play services class GeofencingEvent, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import java.util.ArrayList;
import java.util.List;

/** Reads back the event that GeofencingClient put into the fill-in Intent of a PendingIntent. */
public final class GeofencingEvent {
    static final String EXTRA_ERROR = "geofencing_event.error";
    static final String EXTRA_TRANSITION = "geofencing_event.transition";
    static final String EXTRA_REQUEST_IDS = "geofencing_event.request_ids";
    static final String EXTRA_LOCATION = "geofencing_event.location";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** Null when the intent carries no geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        int errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (errorCode == -1 && transition == -1) return null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        List<Geofence> geofences = null;
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return new GeofencingEvent(errorCode, transition, geofences, intent.getParcelableExtra(EXTRA_LOCATION, Location.class));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** One of the GeofenceStatusCodes, or -1 when there is no error. */
    public int getErrorCode() {
        return errorCode;
    }

    /** A Geofence.GEOFENCE_TRANSITION_ value, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
