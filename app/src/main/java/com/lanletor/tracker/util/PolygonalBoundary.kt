/*
 * Wraps a vertex list so that callers can test containment and edge distance, both of which
 * BoundaryUtils works out from the points in their stored order.
 */
package com.lanletor.tracker.util

import com.lanletor.tracker.domain.model.LatLng

/**
 * Polygonal boundary through its vertices, in order
 */
data class PolygonalBoundary(
    val points: List<LatLng>
) {
    fun contains(point: LatLng): Boolean {
        return BoundaryUtils.isWithinPolygonalBoundary(point, points)
    }

    fun distanceToEdge(point: LatLng): Double {
        return BoundaryUtils.distanceToPolygonalBoundary(point, points)
    }
}
