package com.lanletor.tracker.domain.location

import kotlinx.coroutines.flow.Flow

/**
 * Manages adaptive location tracking based on context
 */
interface AdaptiveLocationManager {
    
    /**
     * Flow of location updates
     */
    fun getLocationUpdates(): Flow<AdaptiveLocationUpdate>
    
    /**
     * Start adaptive location tracking
     */
    fun startAdaptiveTracking(guardId: String)
    
    /**
     * Stop location tracking
     */
    fun stopAdaptiveTracking()
    
    /**
     * Update movement state for adaptive polling
     */
    fun updateMovementState(isMoving: Boolean)
    
    /**
     * Update boundary state for optimization
     */
    fun updateBoundaryState(isWithinBoundary: Boolean)
    
    /**
     * Update battery level for power optimization
     */
    fun updateBatteryLevel(batteryLevel: Int)
    
    /**
     * Get current polling interval
     */
    fun getCurrentPollingInterval(): Long
    
    /**
     * Check if adaptive tracking is active
     */
    fun isAdaptiveTrackingActive(): Boolean
    
    /**
     * Get optimal polling interval based on current context
     */
    fun getOptimalPollingInterval(context: LocationContext): Long
}
