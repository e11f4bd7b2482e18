/*
 * Bundles one position fix with the polling interval and the movement, boundary and battery state
 * in effect when it was taken.
 */
package com.lanletor.tracker.domain.location

import com.lanletor.tracker.domain.model.LatLng

data class AdaptiveLocationUpdate(
    val location: LatLng,
    val accuracy: Float,
    val timestamp: Long,
    val pollingInterval: Long,
    val movementState: MovementState,
    val boundaryState: BoundaryState,
    val batteryOptimized: Boolean
)
