package com.lanletor.tracker.domain.model

/**
 * Current state of a guard. isInPosition is null while no position is known.
 */
data class GuardStatus(
    val guard: Guard,
    val lastLocation: LocationRecord?,
    val absenceEvent: AbsenceEvent?,
    val lastUpdateTime: Long?,
    val connectionStatus: ConnectionStatus
) {
    val isInPosition: Boolean?
        get() = if (absenceEvent != null) false else lastLocation?.isWithinBoundary
}
