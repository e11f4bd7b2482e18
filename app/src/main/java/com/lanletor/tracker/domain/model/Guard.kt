package com.lanletor.tracker.domain.model

/**
 * A guard and the post assigned to them: a circle of boundaryRadius metres around assignedPosition.
 */
data class Guard(
    val id: String,
    val username: String,
    val assignedPosition: LatLng,
    val boundaryRadius: Double,
    val isActive: Boolean,
    val shiftStartTime: Long?,
    val shiftEndTime: Long?
)
