/*
 * Tracks one guard's position with the fused location provider and publishes each fix as an
 * AdaptiveLocationUpdate on an unbounded channel. The fix carries speed, movement state, boundary
 * state and the current polling interval. Starting tracking registers the accelerometer, seeds a
 * first fix from the last known or a one-shot current location, then opens continuous updates.
 * Fixes, accelerometer changes and external movement, boundary and battery reports all feed
 * updatePollingInterval. When PollingConfiguration yields a different interval, it tears down and
 * re-registers the location request. Boundary checks run asynchronously on the IO dispatcher and
 * only write back the shared isWithinBoundary flag.
 */
package com.lanletor.tracker.data.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.lanletor.tracker.domain.boundary.BoundaryManager
import com.lanletor.tracker.domain.location.AdaptiveLocationManager
import com.lanletor.tracker.domain.location.AdaptiveLocationUpdate
import com.lanletor.tracker.domain.location.BoundaryState
import com.lanletor.tracker.domain.location.LocationContext
import com.lanletor.tracker.domain.location.MovementState
import com.lanletor.tracker.domain.location.PollingConfiguration
import com.lanletor.tracker.domain.model.LatLng
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Android implementation of adaptive location manager
 */
@Singleton
class AdaptiveLocationManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val boundaryManager: BoundaryManager
) : AdaptiveLocationManager, SensorEventListener {

    companion object {
        private const val TAG = "AdaptiveLocationManager"
    }

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on devices without an accelerometer; then no sensor listener is registered and movement
     * changes only arrive through updateMovementState calls from outside.
     */
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * UNLIMITED capacity means trySend never suspends and only fails once the channel is closed.
     * receiveAsFlow hands each update to a single collector rather than broadcasting it.
     */
    private val locationUpdateChannel = Channel<AdaptiveLocationUpdate>(Channel.UNLIMITED)
    private val pollingConfiguration = PollingConfiguration()

    /**
     * Volatile because tracking state is read from the boundary-check coroutine on the IO
     * dispatcher as well as from callbacks.
     */
    @Volatile
    private var isTracking = false
    @Volatile
    private var currentGuardId: String? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    // Location tracking state
    private var lastLocation: LatLng? = null
    private var lastLocationTime: Long = 0L
    private var currentSpeed: Float = 0f
    private var currentAccuracy: Float = 0f
    private var isMoving = false
    private var consecutiveStationaryReadings = 0
    /**
     * Starts at the configuration's base interval and is restored to it by resetTrackingState, so
     * every new tracking session begins from the same interval.
     */
    private var currentPollingInterval = pollingConfiguration.baseInterval

    // Sensor tracking
    private var lastAccelerometerReading = 0f
    /**
     * Change in acceleration magnitude, in m/s², above which a sensor event counts as movement;
     * half of it is the bound below which it counts as stationary.
     */
    private var movementThreshold = 2.0f
    @Volatile
    private var isWithinBoundary = true
    /**
     * Assumed full until updateBatteryLevel is called; fixes are flagged batteryOptimized only
     * below 30.
     */
    private var batteryLevel = 100

    override fun startAdaptiveTracking(guardId: String) {
        if (isTracking && currentGuardId == guardId) return
        // Tracking another guard: the old callback goes, or both would keep delivering each fix.
        if (isTracking) locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }

        currentGuardId = guardId
        isTracking = true

        // Register sensor listener
        accelerometer?.let { sensor ->
            sensorManager.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }

        // Request last known location immediately
        requestLastKnownLocation()

        // Start location updates
        startLocationUpdates()
    }

    /**
     * Provides an initial fix without waiting for the first periodic update. A null or failed
     * cached location falls through to a one-shot fresh request.
     */
    private fun requestLastKnownLocation() {
        Log.d(TAG, "Requesting last known location")
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    Log.d(TAG, "Got last known location: lat=${location.latitude}, lng=${location.longitude}")
                    handleLocationUpdate(location)
                } else {
                    Log.d(TAG, "Last known location is null - requesting current location")
                    requestCurrentLocation()
                }
            }
            .addOnFailureListener { exception ->
                Log.e(TAG, "Failed to get last known location: ${exception.message}")
                requestCurrentLocation()
            }
    }

    private fun requestCurrentLocation() {
        Log.d(TAG, "Requesting current location (one-time)")

        // Request a high-accuracy, fresh location fix
        val currentLocationRequest = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(60000) // Accept cached location up to 1 minute old
            .setDurationMillis(30000) // Timeout after 30 seconds
            .build()

        // The null cancellation token means this request cannot be cancelled from here. A late
        // result is still handled even if tracking has since stopped.
        fusedLocationClient.getCurrentLocation(currentLocationRequest, null)
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    Log.d(TAG, "Got current location: lat=${location.latitude}, lng=${location.longitude}")
                    handleLocationUpdate(location)
                } else {
                    Log.w(TAG, "Current location request returned null - waiting for location updates")
                }
            }
            .addOnFailureListener { exception ->
                Log.e(TAG, "Failed to get current location: ${exception.message}")
                // Location updates should still work, so we won't fail completely
            }
    }

    /**
     * Stopping resets speed, accuracy, movement and interval state. isWithinBoundary, batteryLevel
     * and lastAccelerometerReading keep their values into the next session.
     */
    override fun stopAdaptiveTracking() {
        if (!isTracking) return

        isTracking = false
        currentGuardId = null

        // Unregister sensor
        sensorManager.unregisterListener(this)

        // Stop location updates
        locationCallback?.let { callback ->
            fusedLocationClient.removeLocationUpdates(callback)
        }

        // Reset state
        resetTrackingState()
    }

    override fun getLocationUpdates(): Flow<AdaptiveLocationUpdate> = locationUpdateChannel.receiveAsFlow()

    /**
     * Each stationary report increments the counter, so frequent accelerometer events quickly push
     * it past 3. Any moving report zeroes it. Every call re-evaluates the polling interval.
     */
    override fun updateMovementState(isMoving: Boolean) {
        this.isMoving = isMoving
        if (!isMoving) {
            consecutiveStationaryReadings++
        } else {
            consecutiveStationaryReadings = 0
        }

        updatePollingInterval()
    }

    override fun updateBoundaryState(isWithinBoundary: Boolean) {
        this.isWithinBoundary = isWithinBoundary
        updatePollingInterval()
    }

    override fun updateBatteryLevel(batteryLevel: Int) {
        this.batteryLevel = batteryLevel
        updatePollingInterval()
    }

    /**
     * Delegates entirely to PollingConfiguration. Any mapping from context to interval lives
     * there.
     */
    override fun getOptimalPollingInterval(context: LocationContext): Long {
        return pollingConfiguration.getIntervalForContext(context)
    }

    private fun startLocationUpdates() {
        // requestLocationUpdates throws SecurityException when location permission is not granted;
        // tracking is then stopped, so it is not flagged active and a later start tries again.
        try {
            Log.d(TAG, "Starting location updates for guard: $currentGuardId")
            // The request is rebuilt each time so it picks up the currentPollingInterval in force
            // at this moment.
            locationRequest = createLocationRequest()
            locationCallback = createLocationCallback()

            // A fresh callback object is registered every time. Callers remove the previous one
            // first so only one callback stays registered.
            locationCallback?.let { callback ->
                locationRequest?.let { request ->
                    val task = fusedLocationClient.requestLocationUpdates(
                        request,
                        callback,
                        Looper.getMainLooper()
                    )
                    
                    task.addOnSuccessListener {
                        Log.d(TAG, "Location updates started successfully")
                    }.addOnFailureListener { exception ->
                        Log.e(TAG, "Failed to start location updates: ${exception.message}", exception)
                    }
                }
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Security exception when requesting location updates: ${e.message}", e)
            stopAdaptiveTracking()
        } catch (e: Exception) {
            Log.e(TAG, "Exception when requesting location updates: ${e.message}", e)
        }
    }

    private fun createLocationRequest(): LocationRequest {
        return LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            currentPollingInterval
        ).apply {
            setWaitForAccurateLocation(false)
            setMinUpdateIntervalMillis(pollingConfiguration.minInterval)
            // Allows the provider to batch fixes for up to twice the interval. For example, a
            // 30000 ms interval lets delivery be delayed by up to 60000 ms.
            setMaxUpdateDelayMillis(currentPollingInterval * 2)
        }.build()
    }

    private fun createLocationCallback(): LocationCallback {
        return object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Log.d(TAG, "Location result received: ${locationResult.locations.size} locations")

                // Only the newest location in a batched result is processed. Earlier locations in
                // the same result are skipped.
                locationResult.lastLocation?.let { location ->
                    Log.d(TAG, "Processing location: lat=${location.latitude}, lng=${location.longitude}, accuracy=${location.accuracy}")
                    handleLocationUpdate(location)
                } ?: run {
                    Log.w(TAG, "Location result received but lastLocation is null")
                }
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                Log.d(TAG, "Location availability changed: ${locationAvailability.isLocationAvailable}")
            }
        }
    }

    /**
     * Derives speed from the previous fix, starts a boundary check, emits an update and then
     * re-evaluates the polling interval. It is used by the seeding requests and the periodic
     * callback alike.
     */
    private fun handleLocationUpdate(location: Location) {
        val currentTime = System.currentTimeMillis()
        val latLng = LatLng(location.latitude, location.longitude)

        Log.d(TAG, "Handling location update: $latLng")

        // Calculate speed if we have previous location
        lastLocation?.let { lastLoc ->
            if (lastLocationTime > 0L) {
                // Time is measured with the wall clock at handling time, not the fix's own
                // timestamp. For example, 30 m covered between fixes handled 10 s apart gives 3
                // m/s.
                val timeDiff = (currentTime - lastLocationTime) / 1000.0 // seconds
                val distance = lastLoc.distanceTo(latLng) // meters
                // A zero or negative gap, such as two fixes handled in the same millisecond,
                // yields speed 0 instead of dividing by zero.
                currentSpeed = if (timeDiff > 0) (distance / timeDiff).toFloat() else 0f // m/s
            }
        }

        // Update location tracking state
        currentAccuracy = location.accuracy
        lastLocation = latLng
        lastLocationTime = currentTime

        // Check boundary status
        currentGuardId?.let { guardId ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val boundaryResult = boundaryManager.checkBoundaryViolation(guardId, latLng)
                    // A check that ends after tracking stopped or moved to another guard is dropped.
                    if (isTracking && currentGuardId == guardId) isWithinBoundary = boundaryResult.isWithinBoundary
                    Log.d(TAG, "Boundary check: isWithin=${boundaryResult.isWithinBoundary}, distance=${boundaryResult.distanceFromCenter}m")
                } catch (e: Exception) {
                    Log.e(TAG, "Error checking boundary violation: ${e.message}", e)
                    // Don't fail the location update if boundary check fails
                }
            }
        }

        // Determine movement state based on speed
        val movementState = determineMovementState()
        // Reads isWithinBoundary, which starts true, so fixes before any completed check report
        // INSIDE_BOUNDARY.
        val boundaryState = determineBoundaryState()

        // Create adaptive location update
        val adaptiveUpdate = AdaptiveLocationUpdate(
            location = latLng,
            accuracy = currentAccuracy,
            timestamp = currentTime,
            pollingInterval = currentPollingInterval,
            movementState = movementState,
            boundaryState = boundaryState,
            batteryOptimized = batteryLevel < 30
        )

        // Emit update
        val channelResult = locationUpdateChannel.trySend(adaptiveUpdate)
        Log.d(TAG, "Sent adaptive update to channel: success=${channelResult.isSuccess}, location=$latLng")

        // Update polling interval based on new context
        updatePollingInterval()
    }

    /**
     * Gathers every input into a LocationContext and re-registers location updates only when the
     * resulting interval differs from the current one.
     */
    private fun updatePollingInterval() {
        val locationContext = LocationContext(
            isMoving = isMoving,
            isWithinBoundary = isWithinBoundary,
            batteryLevel = batteryLevel,
            accuracy = currentAccuracy,
            speed = currentSpeed,
            lastLocationTime = lastLocationTime,
            consecutiveStationaryReadings = consecutiveStationaryReadings
        )

        val newInterval = getOptimalPollingInterval(locationContext)

        // Restarting updates is skipped when the interval is unchanged. Repeated reports with the
        // same context do not churn the location request.
        if (newInterval != currentPollingInterval) {
            currentPollingInterval = newInterval

            // Restart location updates with new interval if currently tracking
            if (isTracking) {
                locationCallback?.let { callback ->
                    fusedLocationClient.removeLocationUpdates(callback)
                }
                // startLocationUpdates may call stopAdaptiveTracking on a SecurityException, which
                // clears isTracking during this restart.
                startLocationUpdates()
            }
        }
    }

    /**
     * Speed thresholds are in m/s and checked from fastest down. For example, 3 m/s is
     * NORMAL_MOVEMENT and 0.05 m/s falls to STATIONARY only after more than 3 stationary reports.
     * Otherwise it is UNKNOWN.
     */
    private fun determineMovementState(): MovementState {
        return when {
            currentSpeed > 5.0f -> MovementState.FAST_MOVEMENT
            currentSpeed > 1.0f -> MovementState.NORMAL_MOVEMENT
            currentSpeed > 0.1f -> MovementState.SLOW_MOVEMENT
            consecutiveStationaryReadings > 3 -> MovementState.STATIONARY
            else -> MovementState.UNKNOWN
        }
    }

    private fun determineBoundaryState(): BoundaryState {
        return if (isWithinBoundary) {
            BoundaryState.INSIDE_BOUNDARY
        } else {
            BoundaryState.OUTSIDE_BOUNDARY
        }
    }

    /**
     * Clears the per-session derived values so the first fix of the next session computes no speed
     * from a stale position.
     */
    private fun resetTrackingState() {
        lastLocation = null
        lastLocationTime = 0L
        currentSpeed = 0f
        currentAccuracy = 0f
        isMoving = false
        consecutiveStationaryReadings = 0
        currentPollingInterval = pollingConfiguration.baseInterval
    }

    // SensorEventListener implementation
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let { sensorEvent ->
            if (sensorEvent.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
                // Accelerometer values are the x, y and z components in m/s², gravity included.
                val x = sensorEvent.values[0]
                val y = sensorEvent.values[1]
                val z = sensorEvent.values[2]

                // Calculate acceleration magnitude
                val acceleration = sqrt(x * x + y * y + z * z)

                // Detect movement based on acceleration changes
                val movementDetected = abs(acceleration - lastAccelerometerReading) > movementThreshold

                // Only the change against the previous event matters. With the threshold at 2, a
                // change of 2.5 reports moving, 0.4 reports stationary, and 1.5 reports nothing.
                // The first event after startup compares against 0 and so reports moving.
                if (movementDetected) {
                    updateMovementState(true)
                } else if (abs(acceleration - lastAccelerometerReading) < movementThreshold / 2) {
                    updateMovementState(false)
                }

                // Stored on every accelerometer event, including those in the dead band, so each
                // comparison is against the immediately preceding event.
                lastAccelerometerReading = acceleration
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Not needed for this implementation
    }

    /**
     * Returns the interval now in force, which is the one used by the active location request
     * while tracking.
     */
    override fun getCurrentPollingInterval(): Long = currentPollingInterval

    override fun isAdaptiveTrackingActive(): Boolean = isTracking
}
