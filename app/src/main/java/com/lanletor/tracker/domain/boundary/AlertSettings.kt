package com.lanletor.tracker.domain.boundary

/**
 * Alert settings configuration
 */
data class AlertSettings(
    val enableEntryAlerts: Boolean = true,
    val enableExitAlerts: Boolean = true,
    val enableExtendedAbsenceAlerts: Boolean = true,
    val extendedAbsenceThresholdMinutes: Int = 5,
    val enablePeriodicReminders: Boolean = false,
    val periodicReminderIntervalMinutes: Int = 15,
    val alertSound: Boolean = true,
    val alertVibration: Boolean = true,
    val alertPriority: AlertPriority = AlertPriority.HIGH
)
