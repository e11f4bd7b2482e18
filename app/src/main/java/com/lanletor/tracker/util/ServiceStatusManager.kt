package com.lanletor.tracker.util

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracking counts as active while LocationTrackingService runs and location permission is still
 * granted.
 */
@Singleton
class ServiceStatusManager @Inject constructor() {

    private var serviceRunning = false
    private val trackingActive = MutableStateFlow(false)

    fun isLocationTrackingActive(): Flow<Boolean> = trackingActive.asStateFlow()

    /**
     * Called by LocationTrackingService when it starts and stops tracking.
     */
    fun setServiceRunning(context: Context, running: Boolean) {
        serviceRunning = running
        checkAndUpdateTrackingStatus(context)
    }

    fun checkAndUpdateTrackingStatus(context: Context) {
        trackingActive.value = serviceRunning && LocationPermissionHelper.hasLocationPermissions(context)
    }
}
