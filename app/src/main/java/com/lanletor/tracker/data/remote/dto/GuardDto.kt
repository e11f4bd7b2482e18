package com.lanletor.tracker.data.remote.dto

/**
 * Guard DTO for API communication
 */
data class GuardDto(
    val id: String,
    val username: String,
    val assignedPosition: AssignedPositionDto,
    val boundaryRadius: Double,
    val isActive: Boolean,
    val shiftStartTime: Long? = null,
    val shiftEndTime: Long? = null
)
