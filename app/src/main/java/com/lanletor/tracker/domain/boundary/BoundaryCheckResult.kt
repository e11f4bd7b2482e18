package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

/**
 * Result of boundary check
 */
data class BoundaryCheckResult(
    val guardId: String,
    val location: LatLng,
    val isWithinBoundary: Boolean,
    val distanceFromCenter: Double,
    val distanceFromEdge: Double,
    val boundary: BoundaryInfo,
    val timestamp: Long = System.currentTimeMillis()
)
