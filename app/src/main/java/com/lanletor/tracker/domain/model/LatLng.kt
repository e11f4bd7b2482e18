package com.lanletor.tracker.domain.model

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A geographic position in degrees. Plain fields, so Gson and Room converters store it as is.
 */
data class LatLng(
    val latitude: Double,
    val longitude: Double
) {
    /**
     * Great-circle (haversine) distance to another position, in metres.
     */
    fun distanceTo(other: LatLng): Double {
        val dLat = Math.toRadians(other.latitude - latitude)
        val dLng = Math.toRadians(other.longitude - longitude)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) *
            sin(dLng / 2) * sin(dLng / 2)
        return EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    fun isValid(): Boolean = latitude in -90.0..90.0 && longitude in -180.0..180.0

    companion object {
        private const val EARTH_RADIUS_METERS = 6_371_000.0
    }
}
