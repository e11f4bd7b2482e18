/*
 * Carries sync queue diagnostics as a plain value with no behaviour of its own.
 */
package com.lanletor.tracker.util

data class SyncDiagnosticReport(
    val pendingCount: Int,
    val isNetworkConnected: Boolean,
    val isAuthenticated: Boolean,
    val failedItemsCount: Int,
    val oldestItemAgeMinutes: Long?,
    val sampleErrors: List<String>,
    val recommendation: String
)
