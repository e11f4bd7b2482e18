package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

data class BoundaryInfo(
    val guardId: String,
    val center: LatLng,
    val radius: Double,
    val name: String? = null,
    val description: String? = null
) {
    /**
     * Check if a location is within the boundary
     */
    fun contains(location: LatLng): Boolean {
        // Inclusive comparison: a point exactly at radius counts as inside. Radius must use
        // distanceTo's unit.
        return center.distanceTo(location) <= radius
    }

    /**
     * Calculate distance from boundary edge (positive if outside, negative if inside)
     */
    fun distanceFromEdge(location: LatLng): Double {
        // Example: distance 120, radius 100 gives 20 outside; zero means on the edge.
        return center.distanceTo(location) - radius
    }

    /**
     * Validate boundary data
     */
    fun isValid(): Boolean {
        return radius > 0 && center.isValid()
    }
}
