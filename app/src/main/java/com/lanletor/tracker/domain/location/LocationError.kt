/*
 * Typed location failures that can be thrown as exceptions or matched exhaustively in a when
 * expression.
 */
package com.lanletor.tracker.domain.location

sealed class LocationError : Exception() {
    object PermissionDenied : LocationError()
    object LocationDisabled : LocationError()
    object LocationUnavailable : LocationError()
    object Timeout : LocationError()
    object AccuracyTooLow : LocationError()
    /**
     * The only case that carries a message; it overrides Exception.message with a non-null value.
     */
    data class Unknown(override val message: String) : LocationError()
}
