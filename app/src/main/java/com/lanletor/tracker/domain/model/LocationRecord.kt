/*
 * Holds one position fix of a guard, and builds new fixes through a factory that assigns the id.
 */
package com.lanletor.tracker.domain.model

import java.util.UUID

/**
 * One position fix of a guard, with whether it lay inside the guard's post.
 */
data class LocationRecord(
    val id: String,
    val guardId: String,
    val location: LatLng,
    val timestamp: Long,
    val accuracy: Float,
    val isWithinBoundary: Boolean
) {
    companion object {
        /**
         * Each call draws a fresh random UUID, so two records with equal fields still differ by
         * id. The timestamp defaults to the moment of the call.
         */
        fun create(
            guardId: String,
            position: LatLng,
            accuracy: Float,
            isWithinBoundary: Boolean,
            timestamp: Long = System.currentTimeMillis()
        ): LocationRecord = LocationRecord(
            id = UUID.randomUUID().toString(),
            guardId = guardId,
            location = position,
            timestamp = timestamp,
            accuracy = accuracy,
            isWithinBoundary = isWithinBoundary
        )
    }
}
