/*
 * Room row for one guard, holding an assigned point with a boundary radius, an active flag,
 * nullable shift start and end times, and creation and update times.
 */
package com.lanletor.tracker.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "guards")
data class GuardEntity(
    @PrimaryKey val id: String,
    val username: String,
    val assignedLatitude: Double,
    val assignedLongitude: Double,
    val boundaryRadius: Double,
    val isActive: Boolean,
    val shiftStartTime: Long?,
    val shiftEndTime: Long?,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
