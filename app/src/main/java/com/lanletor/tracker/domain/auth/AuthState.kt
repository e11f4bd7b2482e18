package com.lanletor.tracker.domain.auth

/**
 * Authentication state
 */
sealed class AuthState {
    /** User is authenticated with valid token */
    data class Authenticated(
        val guardId: String,
        val token: String
    ) : AuthState()

    /** User is not logged in */
    object Unauthenticated : AuthState()

    /** Authentication session has expired */
    data class SessionExpired(
        val guardId: String
    ) : AuthState()
}
