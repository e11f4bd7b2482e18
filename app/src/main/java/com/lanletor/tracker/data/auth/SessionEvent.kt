/*
 * Events a session monitor reports: a warning with minutes remaining, or expiry.
 */
package com.lanletor.tracker.data.auth

sealed class SessionEvent {
    data class TimeoutWarning(val minutesRemaining: Long) : SessionEvent()
    object SessionExpired : SessionEvent()
}
