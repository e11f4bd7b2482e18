/*
 * Records one boundary breach: guard, location, broken boundary, distance from it, violation type
 * and creation time by default.
 */
package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

data class BoundaryViolation(
    val guardId: String,
    val guardUsername: String,
    val location: LatLng,
    val boundary: BoundaryInfo,
    val distanceFromBoundary: Double,
    val violationType: ViolationType,
    val timestamp: Long = System.currentTimeMillis()
)
