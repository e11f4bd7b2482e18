package com.lanletor.tracker.data.local.entity

/**
 * End fields and duration are nullable; createdAt and updatedAt default to construction time.
 */
data class AbsenceEventEntity(
    val id: String,
    val guardId: String,
    val startTime: Long,
    val endTime: Long?,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double?,
    val endLongitude: Double?,
    val duration: Long?,
    val reason: String?,
    val isSynced: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
