// Stand-in for the Play services class LocationServices, backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/** Hands out the location clients; each call returns a new client for the given context. */
public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
