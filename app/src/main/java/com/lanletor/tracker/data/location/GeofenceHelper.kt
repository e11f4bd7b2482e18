/*
 * Registers and removes circular geofences with the Play services geofencing client, one per
 * guard, using the guard id as the request id. Each geofence is built with a fixed expiry and
 * responsiveness, wrapped in a request, and delivered through one shared PendingIntent that starts
 * GeofenceTransitionsIntentService. Updating a guard removes its id first, then adds the new
 * region whether or not that removal succeeded, so the caller's callbacks report only the add.
 * Results reach callers asynchronously through callbacks attached to the returned Tasks.
 */
package com.lanletor.tracker.data.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.service.GeofenceTransitionsIntentService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GeofenceHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Created once with the application context, so every call shares this client for the
     * singleton's lifetime.
     */
    private val geofencingClient: GeofencingClient =
        LocationServices.getGeofencingClient(context)

    companion object {
        // Play services drops each geofence this long after it is added, so geofences must be
        // re-added to stay active beyond a day.
        private const val GEOFENCE_EXPIRATION_TIME = 24 * 60 * 60 * 1000L  // 24 hours
        // Alerts may be delayed up to this many milliseconds, letting the system batch work
        // instead of reporting a transition at once.
        private const val GEOFENCE_RESPONSIVENESS = 30 * 1000  // 30 seconds
    }

    /**
     * Create a geofence for a guard
     */
    fun createGeofence(
        guardId: String,
        center: LatLng,
        radiusMeters: Float,
        transitionTypes: Int = Geofence.GEOFENCE_TRANSITION_ENTER or
                Geofence.GEOFENCE_TRANSITION_EXIT
    ): Geofence {
        // The guard id becomes the request id, which removeGeofences matches against; the
        // loitering delay only matters if the caller passes GEOFENCE_TRANSITION_DWELL, since the
        // default types are ENTER and EXIT.
        return Geofence.Builder()
            .setRequestId(guardId)
            .setCircularRegion(
                center.latitude,
                center.longitude,
                radiusMeters
            )
            .setExpirationDuration(GEOFENCE_EXPIRATION_TIME)
            .setTransitionTypes(transitionTypes)
            .setNotificationResponsiveness(GEOFENCE_RESPONSIVENESS)
            .setLoiteringDelay(300000)  // 5 minutes loitering detection
            .build()
    }

    /**
     * Create a geofence request with multiple geofences
     */
    fun createGeofencingRequest(geofences: List<Geofence>): GeofencingRequest {
        // With INITIAL_TRIGGER_ENTER, a device already inside a region when it is added gets an
        // enter transition right away.
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(geofences)
            .build()
    }

    /**
     * Get pending intent for geofence transitions
     */
    private fun getGeofencePendingIntent(): PendingIntent {
        val intent = Intent(context, GeofenceTransitionsIntentService::class.java)
        // Request code 0 with an identical intent resolves to the same PendingIntent on every
        // call, which lets removeAllGeofences reach everything added here; FLAG_MUTABLE lets Play
        // services fill in the transition details.
        return PendingIntent.getService(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Add geofences
     */
    fun addGeofences(
        geofences: List<Geofence>,
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        val geofencingRequest = createGeofencingRequest(geofences)
        val geofencePendingIntent = getGeofencePendingIntent()

        // Without location permission the call throws SecurityException synchronously rather than
        // failing the Task, so it is routed to onFailure below.
        try {
            geofencingClient.addGeofences(
                geofencingRequest,
                geofencePendingIntent
            ).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener { exception ->
                onFailure(exception)
            }
        } catch (securityException: SecurityException) {
            onFailure(securityException)
        }
    }

    /**
     * Remove geofences by IDs
     */
    fun removeGeofences(
        requestIds: List<String>,
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        // Only geofences whose request ids match the given guard ids are removed; others stay
        // registered.
        geofencingClient.removeGeofences(requestIds)
            .addOnSuccessListener {
                onSuccess()
            }
            .addOnFailureListener { exception ->
                onFailure(exception)
            }
    }

    /**
     * Remove all geofences
     */
    fun removeAllGeofences(
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        // Removes every geofence registered with the shared PendingIntent, whatever its request
        // id.
        geofencingClient.removeGeofences(getGeofencePendingIntent())
            .addOnSuccessListener {
                onSuccess()
            }
            .addOnFailureListener { exception ->
                onFailure(exception)
            }
    }

    /**
     * Add a geofence for a guard
     */
    fun addGuardGeofence(
        guardId: String,
        center: LatLng,
        radiusMeters: Float,
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        // Uses the default ENTER and EXIT transitions and passes a one-element list to
        // addGeofences.
        val geofence = createGeofence(guardId, center, radiusMeters)
        addGeofences(listOf(geofence), onSuccess, onFailure)
    }

    /**
     * Update a guard's geofence
     */
    fun updateGuardGeofence(
        guardId: String,
        center: LatLng,
        radiusMeters: Float,
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        // Remove old geofence
        removeGeofences(
            listOf(guardId),
            onSuccess = {
                // Add new geofence
                addGuardGeofence(guardId, center, radiusMeters, onSuccess, onFailure)
            },
            onFailure = {
                // Add new geofence even if the old one could not be removed
                addGuardGeofence(guardId, center, radiusMeters, onSuccess, onFailure)
            }
        )
    }

    /**
     * Remove a guard's geofence
     */
    fun removeGuardGeofence(
        guardId: String,
        onSuccess: () -> Unit = {},
        onFailure: (Exception) -> Unit = {}
    ) {
        // The callbacks come straight from the removal Task, with no permission handling of their
        // own.
        removeGeofences(listOf(guardId), onSuccess, onFailure)
    }
}
