package com.lanletor.tracker.data.local.entity

/**
 * copy() keeps createdAt and updatedAt; pass updatedAt explicitly to change it.
 */
data class GuardEntity(
    val id: String,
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
