/*
 * Collects a health snapshot of the sync queue and offers two maintenance actions. runDiagnostics
 * reads the pending count, network and auth state, and a sample of queue items. It turns these
 * into a report whose recommendation comes from generateRecommendation. clearOldFailedItems
 * deletes stale items that have hit the retry limit, and forceSyncNow hands off to
 * DataSyncService.
 */
package com.lanletor.tracker.util

import android.content.Context
import android.util.Log

import com.lanletor.tracker.data.local.DatabaseConstants
import com.lanletor.tracker.data.local.dao.SyncQueueDao
import com.lanletor.tracker.data.network.NetworkConnectivityMonitor
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.domain.service.DataSyncService

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first

/**
 * Diagnostic utility for sync queue health
 */
@Singleton
class SyncDiagnostics @Inject constructor(
    @ApplicationContext private val context: Context,
    private val syncQueueDao: SyncQueueDao,
    private val networkMonitor: NetworkConnectivityMonitor,
    private val authManager: AuthenticationManager,
    private val syncService: DataSyncService
) {
    /**
     * Generate diagnostic report for sync queue
     */
    suspend fun runDiagnostics(): SyncDiagnosticReport {
        Log.d("SyncDiagnostics", "Running sync diagnostics...")

        val pendingCount = syncQueueDao.getPendingSyncCount()
        val hasNetwork = networkMonitor.isConnected()
        // first() suspends until the auth flow emits, then takes only that one current value; the
        // report never follows later auth changes.
        val authState = authManager.getAuthState().first()
        val isAuthenticated = authState is AuthState.Authenticated

        // failedItems, oldestItemAgeMinutes and sampleErrors all come from this sample alone, so
        // they can differ from what pendingCount covers.
        val items = syncQueueDao.getPendingSyncWithRetryLimit(10, 10)

        // Get items with high retry counts
        val failedItems = items.filter { it.retryCount >= 3 }

        // Check for very old items
        val oldestItem = items.minByOrNull { it.timestamp }
        // Integer division truncates toward zero, so an item 150,000 ms old reports 2 minutes; the
        // value is null when the sample is empty.
        val oldestItemAgeMinutes = oldestItem?.let {
            (System.currentTimeMillis() - it.timestamp) / 60000
        }

        // Get error messages from failed items
        val errorMessages = failedItems.take(5).mapNotNull { it.errorMessage }

        // sampleErrors holds at most five messages, and failed items with a null errorMessage are
        // dropped rather than kept as blanks.
        val report = SyncDiagnosticReport(
            pendingCount = pendingCount,
            isNetworkConnected = hasNetwork,
            isAuthenticated = isAuthenticated,
            failedItemsCount = failedItems.size,
            oldestItemAgeMinutes = oldestItemAgeMinutes,
            sampleErrors = errorMessages,
            recommendation = generateRecommendation(
                pendingCount, hasNetwork, isAuthenticated, failedItems.size
            )
        )

        Log.d("SyncDiagnostics", "Diagnostic Report: $report")
        return report
    }

    private fun generateRecommendation(
        pendingCount: Int,
        hasNetwork: Boolean,
        isAuthenticated: Boolean,
        failedCount: Int
    ): String {
        // Branches are checked in order and the first match wins, so an unauthenticated offline
        // device gets only the auth message, and 150 pending with 6 failures reports failures
        // rather than the high pending count.
        return when {
            !isAuthenticated -> "Authentication expired. Please log out and log back in."
            !hasNetwork -> "No network connection. Sync will resume when connected."
            pendingCount > 10000 -> "Critical: $pendingCount pending items. Consider clearing sync queue."
            failedCount > 5 -> "Multiple sync failures detected. Check server connectivity."
            pendingCount > 100 -> "High pending count. Background sync may be restricted by battery optimization."
            else -> "Sync queue is healthy."
        }
    }

    /**
     * Clear old failed items (older than specified hours)
     */
    suspend fun clearOldFailedItems(olderThanHours: Int = 24): Int {
        // The 1000L literal makes the product a Long; with the default 24 hours the cutoff is
        // 86,400,000 ms before now.
        val cutoffTime = System.currentTimeMillis() - (olderThanHours * 60 * 60 * 1000L)

        // Both conditions must hold: an item is deleted only if it is older than the cutoff and
        // has reached DatabaseConstants.MAX_SYNC_RETRIES.
        val oldItems = syncQueueDao.getPendingSyncWithRetryLimit(100, Int.MAX_VALUE)
            .filter { it.timestamp < cutoffTime && it.retryCount >= DatabaseConstants.MAX_SYNC_RETRIES }

        var deletedCount = 0
        // Items are deleted one at a time, and the returned count equals the number of filtered
        // items once the loop finishes.
        oldItems.forEach { item ->
            syncQueueDao.deleteSyncItem(item.id)
            deletedCount++
            Log.d("SyncDiagnostics", "Deleted old failed item: ${item.id}, retries: ${item.retryCount}")
        }

        return deletedCount
    }

    /**
     * Force immediate sync attempt
     */
    suspend fun forceSyncNow(): Result<Unit> {
        Log.d("SyncDiagnostics", "Force sync triggered")
        // The Result from syncPendingData is passed back unchanged, so the caller checks it for
        // success or failure.
        return syncService.syncPendingData()
    }
}
