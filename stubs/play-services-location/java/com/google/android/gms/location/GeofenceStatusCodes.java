// Stand-in for the Play services class GeofenceStatusCodes, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** Error codes that GeofencingClient puts into its events. */
public final class GeofenceStatusCodes {
    /** Location was turned off; the geofences registered at that moment have been dropped. */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private GeofenceStatusCodes() {}

    public static String getStatusCodeString(int statusCode) {
        return statusCode == GEOFENCE_NOT_AVAILABLE ? "GEOFENCE_NOT_AVAILABLE" : "unknown status code: " + statusCode;
    }
}
