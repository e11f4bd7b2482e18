/*
 * Holds a single position fix, where speed and bearing default to null when the source does not
 * provide them.
 */
package com.lanletor.tracker.domain.location

import com.lanletor.tracker.domain.model.LatLng

data class LocationUpdate(
    val location: LatLng,
    val accuracy: Float,
    val timestamp: Long,
    val speed: Float? = null,
    val bearing: Float? = null
)
