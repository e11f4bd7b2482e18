/*
 * Room row for one absence of a guard: start time and start coordinates are required, while end
 * time, end coordinates, duration and reason may be null.
 */
package com.lanletor.tracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The two timestamps and syncedToServer get defaults only at construction, so copy() keeps the old
 * values unless new ones are passed.
 */
@Entity(tableName = "absence_events")
data class AbsenceEventEntity(
    @PrimaryKey val id: String,
    val guardId: String,
    val startTime: Long,
    val endTime: Long?,
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double?,
    val endLongitude: Double?,
    val duration: Long?,
    val reason: String?,
    val syncedToServer: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
