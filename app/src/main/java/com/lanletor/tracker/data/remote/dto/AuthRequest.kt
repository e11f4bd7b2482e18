package com.lanletor.tracker.data.remote.dto

/**
 * Authentication Request DTO
 */
data class AuthRequest(
    val username: String,
    val password: String
)
