// Stand-in for the Play services class LocationAvailability, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** Whether the provider serving a location request is enabled. */
public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
