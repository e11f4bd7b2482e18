/*
 * Reasons a location could not be obtained, carried by AppError.LocationError.
 */
package com.lanletor.tracker.domain.model

enum class LocationErrorType {
    PERMISSION_DENIED,
    GPS_DISABLED,
    TIMEOUT
}
