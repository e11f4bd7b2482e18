package com.lanletor.tracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * syncedToServer starts false; createdAt is construction time, separate from timestamp.
 */
@Entity(tableName = "location_records")
data class LocationRecordEntity(
    @PrimaryKey val id: String,
    val guardId: String,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val accuracy: Float,
    val isWithinBoundary: Boolean,
    val syncedToServer: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
