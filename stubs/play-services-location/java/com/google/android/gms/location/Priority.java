// Stand-in for the Play services class Priority, backed by android.location.LocationManager.
package com.google.android.gms.location;

/** Request priorities; the value equals the platform's LocationRequest.QUALITY_HIGH_ACCURACY. */
public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {}
}
