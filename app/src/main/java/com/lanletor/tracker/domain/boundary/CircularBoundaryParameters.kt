/*
 * Describes a circular boundary whose own radius is returned unchanged as the approximate radius
 * the base class declares.
 */
package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

/**
 * Circular boundary parameters
 */
data class CircularBoundaryParameters(
    private val _center: LatLng,
    val radius: Double
) : BoundaryParameters() {
    override val center: LatLng
        get() = _center

    override val approximateRadius: Double
        get() = radius
}
