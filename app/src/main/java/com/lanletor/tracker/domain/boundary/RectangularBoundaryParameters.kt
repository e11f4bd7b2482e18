/*
 * Derives a centre and a covering radius for a box given by two opposite corners, and recomputes
 * both on each read.
 */
package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

/**
 * Rectangular boundary defined by southwest and northeast corners
 */
data class RectangularBoundaryParameters(
    val northEast: LatLng,
    val southWest: LatLng
) : BoundaryParameters() {
    
    override val center: LatLng get() {
        // The midpoint comes from averaging the coordinates; for example, northEast (10, 20) and
        // southWest (0, 0) give (5, 10).
        return LatLng(
            latitude = (northEast.latitude + southWest.latitude) / 2,
            longitude = (northEast.longitude + southWest.longitude) / 2
        )
    }
    
    override val approximateRadius: Double get() {
        // The two off-diagonal corners are built by swapping latitudes so that all four corners
        // are measured, and the farthest one sets the radius.
        return maxOf(
            center.distanceTo(northEast),
            center.distanceTo(southWest),
            center.distanceTo(LatLng(northEast.latitude, southWest.longitude)),
            center.distanceTo(LatLng(southWest.latitude, northEast.longitude))
        )
    }
}
