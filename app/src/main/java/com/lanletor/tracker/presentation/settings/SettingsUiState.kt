/*
 * Immutable snapshot of the settings screen state, whose defaults describe a screen that has not
 * loaded yet: zero battery, placeholder polling text, no storage status.
 */
package com.lanletor.tracker.presentation.settings

import com.lanletor.tracker.util.StorageStatus

/**
 * Every property is a val, so any change needs a new instance, for example through the generated
 * copy().
 */
data class SettingsUiState(
    val batteryLevel: Int = 0,
    val isBatteryOptimized: Boolean = false,
    val locationPollingFrequency: String = "Loading...",
    val storageStatus: StorageStatus? = null,
    val recommendations: List<String> = emptyList(),
    val isCleaningUp: Boolean = false,
    val cleanupMessage: String? = null,
    val isRunningTest: Boolean = false,
    val testResults: List<String>? = null,
    val errorMessage: String? = null
)
