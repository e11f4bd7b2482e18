/*
 * Turns application errors into a log line, a broadcast event and, for some kinds, a user
 * notification, and builds those errors with standard messages. handleError works in a fixed
 * order: it prints the message, emits the error on the shared flow, then dispatches on the error's
 * kind. Only permission-denied and GPS-disabled location errors, authentication errors and
 * database errors lead to a notification. The create methods give callers matching AppError
 * values, so passing one to handleError reaches the intended branch.
 */
package com.lanletor.tracker.util

import android.content.Context

import com.lanletor.tracker.domain.model.AppError
import com.lanletor.tracker.domain.model.AuthErrorType
import com.lanletor.tracker.domain.model.LocationErrorType

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Centralized error handling system for the application
 * Provides consistent error handling, logging, and user notification
 */
@Singleton
class ErrorHandler @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    /**
     * The flow is created with no replay and no buffer, so emit suspends handleError until every
     * current collector has taken the error. An error emitted while nothing collects is dropped,
     * and late subscribers never see earlier errors.
     */
    private val _errorEvents = MutableSharedFlow<AppError>()
    /**
     * Read-only view for observers; only handleError can emit into it.
     */
    val errorEvents: SharedFlow<AppError> = _errorEvents.asSharedFlow()
    
    /**
     * Handle an application error with appropriate logging and user notification
     */
    suspend fun handleError(error: AppError) {
        // Log the error
        println("Error: ${error.message}")
        
        // Emit error event for observers
        _errorEvents.emit(error)
        
        // Handle specific error types
        when (error) {
            is AppError.LocationError -> when (error.errorType) {
                LocationErrorType.PERMISSION_DENIED -> handleLocationPermissionError(error)
                // Other location error types fall through to the generic handler and show nothing.
                LocationErrorType.GPS_DISABLED -> handleGpsUnavailableError(error)
                else -> handleGenericError(error)
            }
            is AppError.NetworkError -> handleNetworkError(error)
            is AppError.AuthenticationError -> handleAuthenticationError(error)
            is AppError.DatabaseError -> handleStorageError(error)
            else -> handleGenericError(error)
        }
    }
    
    /**
     * Handle location permission errors
     */
    private suspend fun handleLocationPermissionError(error: AppError) {
        // The error argument is not used; the title, message and action label are fixed text.
        NotificationHelper.showErrorNotification(
            context = context,
            title = "Location Permission Required",
            message = "Please grant location permissions to continue tracking",
            actionText = "Open Settings"
        )
    }
    
    /**
     * Handle GPS unavailable errors
     */
    private suspend fun handleGpsUnavailableError(error: AppError) {
        NotificationHelper.showErrorNotification(
            context = context,
            title = "GPS Unavailable",
            message = "GPS is disabled. Using network location as fallback",
            actionText = "Enable GPS"
        )
    }
    
    /**
     * Handle network errors
     */
    private suspend fun handleNetworkError(error: AppError) {
        // No notification is shown for network errors
    }
    
    /**
     * Handle authentication errors
     */
    private suspend fun handleAuthenticationError(error: AppError) {
        NotificationHelper.showErrorNotification(
            context = context,
            title = "Authentication Failed",
            message = "Please log in again to continue",
            actionText = "Login"
        )
    }
    
    /**
     * Handle storage errors
     */
    private suspend fun handleStorageError(error: AppError) {
        NotificationHelper.showErrorNotification(
            context = context,
            title = "Storage Error",
            message = "A database error occurred. Please try again.",
            actionText = "Retry"
        )
    }
    
    /**
     * Handle other generic errors
     */
    private suspend fun handleGenericError(error: AppError) {
        // No notification is shown for other errors
    }
    
    /** The message, followed by the caller's details when there are any. */
    private fun withDetails(message: String, details: String?) =
        if (details == null) message else "$message: $details"
    
    /**
     * Create common errors for use throughout the app
     */
    fun createLocationPermissionError(details: String? = null): AppError {
        // With details "no fine access" the message becomes "Location permission denied: no fine
        // access", and with null it stays the bare text. PERMISSION_DENIED routes it to the
        // permission notification.
        return AppError.LocationError(
            message = withDetails("Location permission denied", details),
            errorType = LocationErrorType.PERMISSION_DENIED
        )
    }
    
    fun createGpsUnavailableError(details: String? = null): AppError {
        // GPS_DISABLED is the type that handleError matches for the GPS notification.
        return AppError.LocationError(
            message = withDetails("GPS is unavailable", details),
            errorType = LocationErrorType.GPS_DISABLED
        )
    }
    
    fun createNetworkError(details: String? = null): AppError {
        // Network errors reach handleNetworkError, which shows no notification, so collectors of
        // errorEvents are the only ones told.
        return AppError.NetworkError(
            message = withDetails("Network connection failed", details)
        )
    }
    
    fun createAuthenticationError(details: String? = null): AppError {
        // The auth type is always INVALID_CREDENTIALS, whatever the details say.
        return AppError.AuthenticationError(
            message = withDetails("Authentication failed", details),
            authErrorType = AuthErrorType.INVALID_CREDENTIALS
        )
    }
    
    fun createStorageError(details: String? = null): AppError {
        // A DatabaseError, which handleError routes to the storage notification with a Retry
        // action.
        return AppError.DatabaseError(
            message = withDetails("Storage operation failed", details)
        )
    }
}
