/*
 * Handles geofence transition intents by treating each triggering geofence's request id as a guard
 * id and checking the triggering location against that guard's boundary through BoundaryManager.
 * It also shows an absence notification with the guard's username from GuardRepository on an exit,
 * or on a dwell outside the boundary. onHandleIntent parses the GeofencingEvent, drops events that
 * have an error or lack data, and dispatches by transition type to one of three handlers. Each
 * handler launches its work on the shared serviceScope, and onHandleIntent then blocks until every
 * child of that scope has finished. onDestroy cancels the scope.
 */
package com.lanletor.tracker.service

import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.lanletor.tracker.domain.boundary.BoundaryManager
import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.util.NotificationHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * IntentService to handle geofence transition events
 */
@AndroidEntryPoint
class GeofenceTransitionsIntentService : Hilt_GeofenceTransitionsIntentService("GeofenceTransitionsIntentService") {
    
    companion object {
        private const val TAG = "GeofenceTransitions"
    }
    
    /**
     * Filled by Hilt field injection, so it must not be read before injection has run.
     */
    @Inject
    lateinit var boundaryManager: BoundaryManager
    
    @Inject
    lateinit var guardRepository: GuardRepository
    
    /**
     * Shared by all three handlers and joined in onHandleIntent; the SupervisorJob keeps one
     * failed coroutine from cancelling the scope for later intents.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    override fun onHandleIntent(intent: Intent?) {
        // A null intent carries no event, so it is ignored without logging.
        if (intent == null) return
        
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        
        // fromIntent can return null; a null event passes this check because null == true is
        // false, but it is stopped at the data check below, where both safe calls yield null.
        if (geofencingEvent?.hasError() == true) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.e(TAG, "Geofencing error: $errorMessage")
            return
        }
        
        // Get the transition type
        val geofenceTransition = geofencingEvent?.geofenceTransition
        val triggeringGeofences = geofencingEvent?.triggeringGeofences
        val triggeringLocation = geofencingEvent?.triggeringLocation
        
        // Both the location and the geofence list are needed by every handler, so an event missing
        // either is dropped.
        if (triggeringLocation == null || triggeringGeofences == null) {
            Log.e(TAG, "Invalid geofencing event data")
            return
        }
        
        // Converts the platform Location into the domain LatLng that BoundaryManager takes.
        val latLng = LatLng(triggeringLocation.latitude, triggeringLocation.longitude)
        
        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                handleGeofenceEnter(triggeringGeofences, latLng)
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                handleGeofenceExit(triggeringGeofences, latLng)
            }
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                handleGeofenceDwell(triggeringGeofences, latLng)
            }
            else -> {
                // No handler runs here, so no coroutine is launched and the join below returns at
                // once.
                Log.w(TAG, "Unknown geofence transition: $geofenceTransition")
            }
        }
        // The worker thread waits for the work, so the service is not stopped while it runs.
        runBlocking { serviceScope.coroutineContext.job.children.toList().joinAll() }
    }
    
    override fun onDestroy() {
        // Cancels any handler coroutine still running when the service is torn down.
        serviceScope.cancel()
        super.onDestroy()
    }
    
    private fun handleGeofenceEnter(geofences: List<Geofence>, location: LatLng) {
        Log.d(TAG, "Geofence ENTER detected")
        
        // The work runs on serviceScope; onHandleIntent waits for it before it returns.
        serviceScope.launch {
            // The try is inside the loop, so an exception for one geofence is logged and the
            // remaining geofences are still processed.
            geofences.forEach { geofence ->
                val guardId = geofence.requestId
                try {
                    // Check the guard's position against its boundary
                    boundaryManager.checkBoundaryViolation(guardId, location)
                    
                    Log.d(TAG, "Guard $guardId entered boundary at $location")
                } catch (e: Exception) {
                    Log.e(TAG, "Error handling geofence enter for guard $guardId", e)
                }
            }
        }
    }
    
    private fun handleGeofenceExit(geofences: List<Geofence>, location: LatLng) {
        Log.d(TAG, "Geofence EXIT detected")
        
        serviceScope.launch {
            geofences.forEach { geofence ->
                val guardId = geofence.requestId
                // If the profile flow completes without emitting, first() throws
                // NoSuchElementException, which this catch logs.
                try {
                    // Check the guard's position against its boundary
                    boundaryManager.checkBoundaryViolation(guardId, location)
                    
                    // The boundary result is not read here, so the alert below is shown for every
                    // guard that has a profile.
                    Log.d(TAG, "Guard $guardId exited boundary at $location")
                    
                    // Get guard information for the alert
                    guardRepository.getGuardProfile(guardId).first().let { guard: Guard? ->
                        if (guard != null) {
                            // A fixed label is passed as the last-update text, not a measured
                            // time.
                            val lastUpdateTime = "just now"
                            
                            // Send absence alert
                            NotificationHelper.showAbsenceAlert(
                                this@GeofenceTransitionsIntentService,
                                guard.username,
                                lastUpdateTime
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error handling geofence exit for guard $guardId", e)
                }
            }
        }
    }
    
    private fun handleGeofenceDwell(geofences: List<Geofence>, location: LatLng) {
        Log.d(TAG, "Geofence DWELL detected")
        
        serviceScope.launch {
            geofences.forEach { geofence ->
                val guardId = geofence.requestId
                try {
                    // Check the guard's position against its boundary
                    val result = boundaryManager.checkBoundaryViolation(guardId, location)
                    
                    // Unlike enter and exit, dwell keeps the check result and uses
                    // isWithinBoundary to decide whether to alert.
                    Log.d(TAG, "Guard $guardId dwelling at $location, inside: ${result.isWithinBoundary}")
                    
                    // Get guard information for the alert
                    guardRepository.getGuardProfile(guardId).first().let { guard: Guard? ->
                        // A guard dwelling inside the boundary is present, so only one outside is
                        // alerted.
                        if (guard != null && !result.isWithinBoundary) {
                            // The last-update text here is a fixed literal, not computed from the
                            // event.
                            NotificationHelper.showAbsenceAlert(
                                this@GeofenceTransitionsIntentService,
                                guard.username,
                                "more than 5 minutes"
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error handling geofence dwell for guard $guardId", e)
                }
            }
        }
    }
}
