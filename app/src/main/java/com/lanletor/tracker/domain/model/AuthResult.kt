/*
 * Outcome of a login: either a token with guard id and expiry, or a message with its failure kind.
 */
package com.lanletor.tracker.domain.model

sealed class AuthResult {
    data class Success(
        val token: String,
        val guardId: String,
        val expiresIn: Long
    ) : AuthResult()

    data class Error(
        val message: String,
        val type: AuthErrorType
    ) : AuthResult()
}
