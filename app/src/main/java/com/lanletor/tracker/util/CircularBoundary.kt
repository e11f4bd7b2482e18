/*
 * Pairs a center and a radius in meters and forwards containment and edge-distance queries to
 * BoundaryUtils, so both use its distance measure.
 */
package com.lanletor.tracker.util

import com.lanletor.tracker.domain.model.LatLng

/**
 * Circular boundary representation
 */
data class CircularBoundary(
    val center: LatLng,
    val radiusMeters: Double
) {
    fun contains(point: LatLng): Boolean {
        return BoundaryUtils.isWithinCircularBoundary(point, center, radiusMeters)
    }
    
    fun distanceToEdge(point: LatLng): Double {
        return BoundaryUtils.distanceToCircularBoundaryEdge(point, center, radiusMeters)
    }
}
