package com.lanletor.tracker.domain.auth

import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.AuthResult
import kotlinx.coroutines.flow.Flow

/**
 * Interface for authentication and token management
 */
interface AuthenticationManager {
    /**
     * Observe authentication state changes
     */
    fun getAuthState(): Flow<AuthState>

    /**
     * Authenticate guard with credentials
     * @param credentials Login credentials
     * @return Result of the login attempt
     */
    suspend fun login(credentials: AuthCredentials): AuthResult

    /**
     * Clear authentication state
     */
    suspend fun logout()

    /**
     * Refresh the authentication token
     * @return Result of the refresh attempt
     */
    suspend fun refreshToken(): AuthResult

    /**
     * Get current authentication token
     * @return Current token or null if not authenticated
     */
    suspend fun getCurrentToken(): String?

    /**
     * Get current guard ID if authenticated
     */
    suspend fun getCurrentGuardId(): String?

    /**
     * Check if user is currently logged in
     */
    suspend fun isLoggedIn(): Boolean
}
