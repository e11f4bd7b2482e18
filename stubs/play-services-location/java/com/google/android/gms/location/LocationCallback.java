// Stand-in for the Play services class LocationCallback, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** Receives the fixes of FusedLocationProviderClient.requestLocationUpdates on the given looper. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}

    public void onLocationAvailability(LocationAvailability availability) {}
}
