/*
 * Computes a polygon's centre as the plain mean of its vertex coordinates and its radius as the
 * distance to the farthest vertex, both recomputed on every read.
 */
package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

/**
 * Polygonal boundary with multiple points
 */
data class PolygonalBoundaryParameters(
    val points: List<LatLng>
) : BoundaryParameters() {
    
    override val center: LatLng get() {
        val avgLat = points.map { it.latitude }.average()
        val avgLng = points.map { it.longitude }.average()
        return LatLng(avgLat, avgLng)
    }
    
    override val approximateRadius: Double get() {
        // Each comparison re-reads center and so re-averages every point; an empty list throws
        // NoSuchElementException.
        return points.maxOf { center.distanceTo(it) }
    }
}
