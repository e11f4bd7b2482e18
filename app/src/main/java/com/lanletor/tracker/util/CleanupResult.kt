package com.lanletor.tracker.util

/**
 * Data class for cleanup operation results
 */
data class CleanupResult(
    val success: Boolean,
    val deletedLocationRecords: Int = 0,
    val deletedFiles: Int = 0,
    val freedBytes: Long = 0,
    val error: String? = null
)
