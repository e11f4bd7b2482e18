/*
 * Runs location tracking for one guard as a foreground service. startTracking passes the guard id
 * in an intent. onStartCommand enters the foreground and, for a new guard, trackGuard restarts the
 * adaptive location manager, registers the post's geofence, and collects battery levels and fixes
 * in one job on serviceScope. Each fix goes through handleFix, which stores it, feeds the boundary
 * result back to the adaptive manager, and opens or closes the guard's absence event. onDestroy
 * removes the geofence, stops updates, cancels the coroutines, drops the notification and clears
 * the running flag.
 */
package com.lanletor.tracker.service

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.IBinder
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.lanletor.tracker.data.location.GeofenceHelper
import com.lanletor.tracker.domain.boundary.BoundaryManager
import com.lanletor.tracker.domain.location.AdaptiveLocationManager
import com.lanletor.tracker.domain.location.AdaptiveLocationUpdate
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.LocationRecord
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.util.BatteryMonitor
import com.lanletor.tracker.util.ErrorHandler
import com.lanletor.tracker.util.MovementDetector
import com.lanletor.tracker.util.NotificationHelper
import com.lanletor.tracker.util.ServiceStatusManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Foreground service that tracks one guard: records every adaptive fix, checks it against the
 * guard's post, and opens an absence event on leaving and closes it on return.
 */
@AndroidEntryPoint
class LocationTrackingService : Hilt_LocationTrackingService() {

    companion object {
        private const val TAG = "LocationTrackingService"
        private const val EXTRA_GUARD_ID = "guard_id"

        fun startTracking(context: Context, guardId: String) {
            // The guard id travels in EXTRA_GUARD_ID; a start without it still enters the
            // foreground but tracks nothing new.
            val intent = Intent(context, LocationTrackingService::class.java).putExtra(EXTRA_GUARD_ID, guardId)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopTracking(context: Context) {
            // Stopping the service leads to onDestroy, which performs the cleanup.
            context.stopService(Intent(context, LocationTrackingService::class.java))
        }
    }

    @Inject lateinit var guardRepository: GuardRepository
    @Inject lateinit var boundaryManager: BoundaryManager
    @Inject lateinit var adaptiveLocationManager: AdaptiveLocationManager
    @Inject lateinit var batteryMonitor: BatteryMonitor
    @Inject lateinit var movementDetector: MovementDetector
    @Inject lateinit var errorHandler: ErrorHandler
    @Inject lateinit var serviceStatusManager: ServiceStatusManager

    /**
     * Main thread, like the location callbacks of AdaptiveLocationManagerImpl whose state it updates.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds the current guard's collection so a later guard switch can cancel it; the
     * SupervisorJob keeps a failed or cancelled child from cancelling the rest of the scope.
     */
    private var trackingJob: Job? = null
    private var trackedGuardId: String? = null
    /**
     * lazy because applicationContext is not available while the service object is being
     * constructed; the helper is built on first use, after the service is attached.
     */
    private val geofenceHelper by lazy { GeofenceHelper(applicationContext) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Null when the service is restarted without an intent; with START_REDELIVER_INTENT the
        // last intent is normally delivered again with its id.
        val guardId = intent?.getStringExtra(EXTRA_GUARD_ID)
        try {
            // Every startForegroundService call must be answered with startForeground, even when
            // this guard is already tracked.
            ServiceCompat.startForeground(
                this,
                NotificationHelper.TRACKING_NOTIFICATION_ID,
                NotificationHelper.createTrackingNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
            // A repeated start for the guard already tracked leaves the running job and adaptive
            // tracking untouched.
            if (guardId != null && guardId != trackedGuardId) trackGuard(guardId)
        } catch (e: SecurityException) {
            // Covers a SecurityException from startForeground or from trackGuard; the service
            // stops, and START_NOT_STICKY keeps it from being restarted automatically.
            Log.e(TAG, "Location permission missing", e)
            serviceScope.launch { errorHandler.handleError(errorHandler.createLocationPermissionError()) }
            stopSelf()
            return START_NOT_STICKY
        }
        return START_REDELIVER_INTENT
    }

    private fun trackGuard(guardId: String) {
        // Cancel and stop first, so that after a guard switch no fixes from the previous tracking
        // reach the new job.
        trackingJob?.cancel()
        adaptiveLocationManager.stopAdaptiveTracking()
        adaptiveLocationManager.startAdaptiveTracking(guardId)
        trackedGuardId = guardId
        serviceStatusManager.setServiceRunning(this, true)

        // Disabled location only raises an error; tracking still starts and waits for fixes.
        if (!LocationManagerCompat.isLocationEnabled(getSystemService(LOCATION_SERVICE) as LocationManager)) {
            serviceScope.launch { errorHandler.handleError(errorHandler.createGpsUnavailableError()) }
        }
        trackingJob = serviceScope.launch {
            // The post's geofence lets GeofenceTransitionsIntentService alert on leaving it too.
            boundaryManager.getBoundaryInfo(guardId)?.let {
                geofenceHelper.addGuardGeofence(guardId, it.center, it.radius.toFloat())
            }
            // Launched as a child so it runs beside the collection below, which suspends for the
            // life of the job, and ends when the job is cancelled.
            launch { batteryMonitor.getBatteryLevel().collect { adaptiveLocationManager.updateBatteryLevel(it) } }
            adaptiveLocationManager.getLocationUpdates().collect { update ->
                adaptiveLocationManager.updateMovementState(movementDetector.isMoving(update))
                // A failure on one fix is logged and skipped so collection continues;
                // CancellationException is rethrown so cancelling the job or scope still ends it.
                try {
                    handleFix(guardId, update)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(TAG, "Failed to process fix for guard $guardId", e)
                }
            }
        }
    }

    private suspend fun handleFix(guardId: String, update: AdaptiveLocationUpdate) {
        val location = update.location
        // The fix is stored with its boundary result before the event check, so every fix is
        // recorded whether or not the event state changes.
        val isWithinBoundary = boundaryManager.checkBoundaryViolation(guardId, location).isWithinBoundary
        guardRepository.recordLocation(
            LocationRecord.create(guardId, location, update.accuracy, isWithinBoundary, update.timestamp)
        )
        adaptiveLocationManager.updateBoundaryState(isWithinBoundary)

        // Only transitions act: a fix outside with no open event opens one, and a fix inside with
        // an open event closes it. A fix that stays outside or stays inside changes nothing, so
        // repeated outside fixes open no new event once the first one is returned as active.
        val activeEvent = guardRepository.getActiveAbsenceEvent(guardId)
        if (!isWithinBoundary && activeEvent == null) {
            guardRepository.createAbsenceEvent(AbsenceEvent.create(guardId, startLocation = location))
            // Falls back to the guard id when there is no profile or username; getTimeFormat
            // follows the device's 12- or 24-hour setting.
            val guardName = guardRepository.getGuardProfile(guardId).first()?.username ?: guardId
            val timeText = DateFormat.getTimeFormat(this).format(Date(update.timestamp))
            NotificationHelper.showAbsenceAlert(this, guardName, timeText)
        } else if (isWithinBoundary && activeEvent != null) {
            guardRepository.closeAbsenceEvent(activeEvent.id, location)
        }
    }

    override fun onDestroy() {
        // Uses trackedGuardId because no intent is available here; a null value means no guard was
        // tracked and no geofence was added.
        trackedGuardId?.let { geofenceHelper.removeGuardGeofence(it) }
        adaptiveLocationManager.stopAdaptiveTracking()
        // Cancelling the scope ends trackingJob, its battery collector and any pending
        // error-handler launches.
        serviceScope.cancel()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        serviceStatusManager.setServiceRunning(this, false)
        super.onDestroy()
    }
}
