// Stand-in for the Play services class LocationResult, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;
import java.util.List;

/** One delivery of fixes, oldest first. */
public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = List.copyOf(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest fix of the delivery, or null when it holds none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
