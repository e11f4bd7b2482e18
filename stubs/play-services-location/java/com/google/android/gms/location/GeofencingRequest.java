// Stand-in for the Play services class GeofencingRequest, backed by android.location.LocationManager.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/** Geofences to add, and which transitions to report for the first fix after adding them. */
public final class GeofencingRequest {
    /** Each flag equals the Geofence transition it lets through on the first fix. */
    public static final int INITIAL_TRIGGER_ENTER = Geofence.GEOFENCE_TRANSITION_ENTER;
    public static final int INITIAL_TRIGGER_EXIT = Geofence.GEOFENCE_TRANSITION_EXIT;
    public static final int INITIAL_TRIGGER_DWELL = Geofence.GEOFENCE_TRANSITION_DWELL;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<? extends Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(List.copyOf(geofences), initialTrigger);
        }
    }
}
