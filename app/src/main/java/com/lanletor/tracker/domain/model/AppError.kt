/*
 * Typed failures that are also exceptions, so they can be thrown or carried inside a Result;
 * location and authentication errors add a kind from their enums.
 */
package com.lanletor.tracker.domain.model

sealed class AppError(override val message: String) : Exception(message) {
    class LocationError(message: String, val errorType: LocationErrorType) : AppError(message)
    class NetworkError(message: String) : AppError(message)
    class AuthenticationError(message: String, val authErrorType: AuthErrorType) : AppError(message)
    class DatabaseError(message: String) : AppError(message)
}
