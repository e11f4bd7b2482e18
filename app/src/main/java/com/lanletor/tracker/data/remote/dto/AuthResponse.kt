package com.lanletor.tracker.data.remote.dto

/**
 * Authentication Response DTO
 */
data class AuthResponse(
    val token: String,
    val guardId: String,
    val username: String,
    val expiresIn: Long
)
