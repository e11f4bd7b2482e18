/*
 * Holds one snapshot produced by StorageManager.checkStorageStatus.
 */
package com.lanletor.tracker.util

/**
 * The all-zero defaults serve as the flow's value before any check has run.
 */
data class StorageStatus(
    val totalBytes: Long = 0,
    val usedBytes: Long = 0,
    val availableBytes: Long = 0,
    val usagePercentage: Float = 0f,
    val databaseSize: Long = 0,
    val locationRecordCount: Int = 0,
    val absenceEventCount: Int = 0,
    val isWarningLevel: Boolean = false,
    val isCriticalLevel: Boolean = false
)
