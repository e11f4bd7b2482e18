/*
 * Kinds of login failure, used by AuthResult.Error and AppError.AuthenticationError.
 */
package com.lanletor.tracker.domain.model

enum class AuthErrorType {
    INVALID_CREDENTIALS,
    NETWORK_ERROR,
    UNKNOWN
}
