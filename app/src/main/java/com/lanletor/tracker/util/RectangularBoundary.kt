/*
 * Holds two opposite corners and leaves the containment test and edge distance to BoundaryUtils,
 * passing north-east before south-west as those functions expect.
 */
package com.lanletor.tracker.util

import com.lanletor.tracker.domain.model.LatLng

/**
 * Rectangular boundary between its north-east and south-west corners
 */
data class RectangularBoundary(
    val northEast: LatLng,
    val southWest: LatLng
) {
    fun contains(point: LatLng): Boolean {
        return BoundaryUtils.isWithinRectangularBoundary(point, northEast, southWest)
    }

    fun distanceToEdge(point: LatLng): Double {
        return BoundaryUtils.distanceToRectangularBoundary(point, northEast, southWest)
    }
}
