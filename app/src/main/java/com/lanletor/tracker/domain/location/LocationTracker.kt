package com.lanletor.tracker.domain.location

import com.lanletor.tracker.domain.model.LatLng

import kotlinx.coroutines.flow.Flow

/**
 * isWithinBoundary takes a circle (center and radius), unlike the polygonal and rectangular
 * boundary parameters. getCurrentLocation may return null, so callers must handle a missing
 * location.
 */
interface LocationTracker {
    /**
     * Get the current GPS location
     */
    fun getCurrentLocation(): LatLng?
    
    /**
     * Start continuous location tracking
     */
    fun startTracking(guardId: String)
    
    /**
     * Stop location tracking
     */
    fun stopTracking()
    
    /**
     * Check if location permissions are granted
     */
    fun hasLocationPermissions(): Boolean
    
    /**
     * Check if location services are enabled
     */
    fun isLocationEnabled(): Boolean
    
    /**
     * Get location updates as a Flow
     */
    fun getLocationUpdates(): Flow<LatLng>
    
    /**
     * Check if the tracker is currently active
     */
    fun isTracking(): Boolean
    
    /**
     * Determine if a location is within a boundary
     */
    fun isWithinBoundary(location: LatLng, assignedPosition: LatLng, radius: Double): Boolean
}
