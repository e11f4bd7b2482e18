/*
 * Holds the inputs passed to getOptimalPollingInterval when it picks a polling interval.
 */
package com.lanletor.tracker.domain.location

data class LocationContext(
    val isMoving: Boolean,
    val isWithinBoundary: Boolean,
    val batteryLevel: Int,
    val accuracy: Float,
    val speed: Float,
    val lastLocationTime: Long,
    val consecutiveStationaryReadings: Int
)
