/*
 * Supplies device location fixes from the Fused Location Provider as a cold Flow of LatLng, and
 * refuses to start when location permissions or device location services are off. Each collection
 * of the flow registers its own callback on the main looper and unregisters it when the collector
 * stops. Every fix is also cached in _currentLocation, which getCurrentLocation reads and
 * stopTracking clears. startTracking and stopTracking only flip the flag that isTracking reports;
 * they neither start nor stop updates, which run only while the flow is collected.
 */
package com.lanletor.tracker.data.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.lanletor.tracker.domain.location.LocationTracker
import com.lanletor.tracker.domain.model.LatLng
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * LocationTracker interface'inin Fused Location Provider implementation'ı.
 */
@Singleton
class LocationTrackerImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : LocationTracker {

    /**
     * A single client, built from the application context, is shared by every flow this singleton
     * returns.
     */
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Null until the first fix arrives and again after stopTracking; written from the callback on
     * the main thread.
     */
    private var _currentLocation: LatLng? = null
    override fun getCurrentLocation(): LatLng? = _currentLocation

    private var isCurrentlyTracking = false
    override fun isTracking(): Boolean = isCurrentlyTracking

    /**
     * Each collector gets a separate registration, and a failed check ends that collector's flow
     * with the exception passed to close.
     */
    override fun getLocationUpdates(): Flow<LatLng> = callbackFlow {
        // Lokasyon izinleri kontrolü
        if (!hasLocationPermissions()) {
            // Returning without awaitClose is allowed here only because the channel is already
            // closed; otherwise callbackFlow would throw IllegalStateException.
            close(Exception("Location permissions not granted"))
            return@callbackFlow
        }

        // Lokasyon servisi açık mı kontrolü
        if (!isLocationEnabled()) {
            close(Exception("Location services disabled"))
            return@callbackFlow
        }

        // The 30000 ms interval asks for one update every 30 seconds at high-accuracy priority;
        // the provider treats it as a target, not a guarantee.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            30000L // 30 saniyede bir güncelleme
        ).build()

        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Only the newest fix in a batch is used; any earlier fixes delivered in the same
                // result are dropped.
                val location = locationResult.lastLocation
                if (location != null) {
                    val latLng = LatLng(location.latitude, location.longitude)
                    _currentLocation = latLng
                    // trySend does not suspend, so if the channel buffer is full this fix is not
                    // delivered, even though the cache above was already updated.
                    trySend(latLng)
                }
            }
        }

        try {
            // Passing the main looper makes onLocationResult run on the main thread.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            // Covers permission being revoked between the check above and this call; awaitClose
            // still runs afterwards and removes the callback.
            close(e)
        }

        // Suspends until the collector cancels or the channel closes, then unregisters so no
        // updates leak past the flow's lifetime.
        awaitClose {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
    }

    override fun isWithinBoundary(
        location: LatLng,
        assignedPosition: LatLng,
        radius: Double
    ): Boolean {
        // The comparison is inclusive: a distance of 50.0 with a radius of 50.0 counts as inside.
        return location.distanceTo(assignedPosition) <= radius
    }

    override fun hasLocationPermissions(): Boolean {
        val fineLocationPermission = ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarseLocationPermission = ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Both permissions are required, so a coarse-only grant returns false and blocks
        // getLocationUpdates.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
            coarseLocationPermission == PackageManager.PERMISSION_GRANTED
    }

    override fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough; with GPS off but network location on, this returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * guardId is not used; only the flag changes.
     */
    override fun startTracking(guardId: String) {
        isCurrentlyTracking = true
    }

    override fun stopTracking() {
        isCurrentlyTracking = false
        // getCurrentLocation returns null until a still-collected flow delivers its next fix.
        _currentLocation = null
    }
}
