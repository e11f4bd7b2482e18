// Stand-in for the Play services class LocationRequest, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** Wraps the platform request that FusedLocationProviderClient registers with the LocationManager. */
public final class LocationRequest {
    final android.location.LocationRequest platformRequest;

    private LocationRequest(android.location.LocationRequest platformRequest) {
        this.platformRequest = platformRequest;
    }

    public static final class Builder {
        private final android.location.LocationRequest.Builder platform;

        /** The priority becomes the platform quality, which uses the same values. */
        public Builder(int priority, long intervalMillis) {
            platform = new android.location.LocationRequest.Builder(intervalMillis).setQuality(priority);
        }

        /** The platform has no such setting; every fix is delivered as it comes. */
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            platform.setMinUpdateIntervalMillis(minUpdateIntervalMillis);
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long maxUpdateDelayMillis) {
            platform.setMaxUpdateDelayMillis(maxUpdateDelayMillis);
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(platform.build());
        }
    }
}
