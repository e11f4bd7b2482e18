package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng
import kotlinx.coroutines.flow.Flow

/**
 * BoundaryManager Interface - Defines the contract for boundary management
 */
interface BoundaryManager {

    /**
     * Check if location violates any boundary
     */
    suspend fun checkBoundaryViolation(
        guardId: String,
        currentLocation: LatLng
    ): BoundaryCheckResult

    /**
     * Update guard's assigned boundary
     */
    suspend fun updateGuardBoundary(
        guardId: String,
        center: LatLng,
        radius: Double
    )

    /**
     * Get current boundary info for a guard
     */
    suspend fun getBoundaryInfo(guardId: String): BoundaryInfo?

    /**
     * Calculate distance from any location to boundary
     */
    suspend fun calculateDistanceFromBoundary(
        location: LatLng,
        boundary: BoundaryInfo
    ): Double

    /**
     * Check if location is within boundary
     */
    suspend fun isLocationWithinBoundary(
        location: LatLng,
        boundary: BoundaryInfo
    ): Boolean

    /**
     * Stream of boundary violations
     */
    fun getBoundaryViolations(): Flow<BoundaryViolation>
}
