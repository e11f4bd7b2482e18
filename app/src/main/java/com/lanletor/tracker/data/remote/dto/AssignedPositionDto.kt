package com.lanletor.tracker.data.remote.dto

/**
 * Data Transfer Object for assigned position
 */
data class AssignedPositionDto(
    val latitude: Double,
    val longitude: Double
)
