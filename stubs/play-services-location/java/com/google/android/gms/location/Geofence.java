// Stand-in for the Play services class Geofence, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** A circular region that GeofencingClient watches for the requested transitions. */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;
    final double latitude;
    final double longitude;
    final float radiusMeters;
    final int transitionTypes;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radiusMeters = builder.radiusMeters;
        transitionTypes = builder.transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radiusMeters;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusMeters = radiusMeters;
            return this;
        }

        /** Geofences stay until removed; the duration is not applied. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Every fix is checked as it arrives, so alerts are never held back. */
        public Builder setNotificationResponsiveness(int notificationResponsivenessMillis) {
            return this;
        }

        /** DWELL transitions are not sent, so the delay changes nothing. */
        public Builder setLoiteringDelay(int loiteringDelayMillis) {
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
