package com.lanletor.tracker.domain.boundary

import com.lanletor.tracker.domain.model.LatLng

/**
 * Boundary configuration supporting multiple boundary types
 */
sealed class BoundaryParameters {
    /**
     * Every shape exposes a center and radius, allowing circle-based checks.
     */
    abstract val center: LatLng
    abstract val approximateRadius: Double
}
