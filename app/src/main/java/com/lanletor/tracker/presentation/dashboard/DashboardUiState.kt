/*
 * Immutable dashboard state; every field has a default, so DashboardUiState() gives a not-loading,
 * empty, non-tracking state with no guard and no error.
 */
package com.lanletor.tracker.presentation.dashboard

import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.GuardStatus

data class DashboardUiState(
    val isLoading: Boolean = false,
    val currentGuard: Guard? = null,
    val currentGuardStatus: GuardStatus? = null,
    val allGuards: List<Guard> = emptyList(),
    val guardStatuses: Map<String, GuardStatus> = emptyMap(),
    val isLocationTracking: Boolean = false,
    val errorMessage: String? = null
)
