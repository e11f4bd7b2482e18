package com.lanletor.tracker.data.local.entity

/**
 * isSynced starts false; createdAt is construction time, separate from timestamp.
 */
data class LocationRecordEntity(
    val id: String,
    val guardId: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val accuracy: Float,
    val isWithinBoundary: Boolean,
    val isSynced: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
