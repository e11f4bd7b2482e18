/*
 * Uploads locally queued changes to location records and absence events to the remote API, one
 * queue entry per change. Callers add entries with addToSyncQueue, and passes run through
 * syncPendingData, either on demand or from the auto-sync loops started by startAutoSync. Each
 * pass takes a batch of due entries and hands each to a per-type helper, which calls the API and
 * marks the local row synced. Successful entries are removed from the queue, and failed ones get a
 * retry count and a back-off time. _syncStatus is shared by every caller and keeps two passes from
 * running at once; _lastSyncTime records when the last completed pass ended.
 */
package com.lanletor.tracker.domain.service

import android.util.Log
import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import com.lanletor.tracker.data.local.dao.SyncQueueDao
import com.lanletor.tracker.data.local.entity.SyncQueueEntity
import com.lanletor.tracker.data.mapper.toDomain
import com.lanletor.tracker.data.network.NetworkConnectivityMonitor
import com.lanletor.tracker.data.remote.SecurityGuardApi
import com.lanletor.tracker.util.ErrorHandler
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Singleton
class DataSyncService @Inject constructor(
    private val syncQueueDao: SyncQueueDao,
    private val locationRecordDao: LocationRecordDao,
    private val absenceEventDao: AbsenceEventDao,
    private val api: SecurityGuardApi,
    private val networkMonitor: NetworkConnectivityMonitor,
    private val errorHandler: ErrorHandler
) {
    /**
     * The retry delay starts at 1 s and doubles per failure, up to the 5-minute cap.
     * MAX_RETRY_COUNT is also passed to the queue fetch and to the cleanup query.
     */
    companion object {
        private const val SYNC_BATCH_SIZE = 50
        private const val MAX_RETRY_COUNT = 5
        private const val INITIAL_RETRY_DELAY = 1000L // 1 second
        private const val MAX_RETRY_DELAY = 300000L // 5 minutes
    }

    private val _syncStatus = MutableStateFlow(SyncStatus.IDLE)
    /**
     * Read-only view of the status. It is IDLE after a finished or empty pass, SYNCING during a
     * pass, and ERROR only after an exception escapes a whole pass.
     */
    val syncStatus: Flow<SyncStatus> = _syncStatus.asStateFlow()

    private val _lastSyncTime = MutableStateFlow<Long?>(null)
    /**
     * Stays null until the first pass that processes at least one item finishes. Empty passes,
     * offline calls and aborted passes leave it unchanged.
     */
    val lastSyncTime: Flow<Long?> = _lastSyncTime.asStateFlow()

    /**
     * SupervisorJob keeps this scope usable after a child fails, so startAutoSync can launch again
     * after syncJob dies.
     */
    private val syncScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var syncJob: Job? = null
    
    suspend fun startAutoSync() {
        // Keep an already running sync job
        if (syncJob?.isActive == true) {
            return
        }
        
        // The three loops are children of syncJob, so cancelling it in stopAutoSync stops all of
        // them. An exception escaping any loop cancels syncJob and its siblings.
        syncJob = syncScope.launch {
            // Monitor network connectivity changes
            launch {
                networkMonitor.observeConnectivity().collect { isConnected ->
                    if (isConnected) {
                        // Runs on every connected emission, including the first one if it already
                        // reports connected.
                        syncPendingData()
                    }
                }
            }
            
            // Periodic sync every 1 minute when connected
            launch {
                while (isActive) {
                    delay(60_000)
                    if (networkMonitor.isConnected()) {
                        try {
                            syncPendingData()
                        } catch (e: Exception) {
                            println("Background sync error: ${e.message}")
                        }
                    }
                }
            }
            
            // Faster sync when more than 10 items are pending (every 30 seconds)
            launch {
                while (isActive) {
                    delay(30_000)
                    // Reads the queue count on every tick, even while offline. The connectivity
                    // check only gates the sync call.
                    val pendingCount = getPendingSyncCount()
                    if (pendingCount > 10 && networkMonitor.isConnected()) {
                        try {
                            syncPendingData()
                        } catch (e: Exception) {
                            println("Aggressive sync error: ${e.message}")
                        }
                    }
                }
            }
        }
    }
    
    fun stopAutoSync() {
        syncJob?.cancel()
        syncJob = null
    }
    
    suspend fun syncPendingData(): Result<Unit> {
        // Offline calls return failure and leave _syncStatus untouched.
        if (!networkMonitor.isConnected()) {
            val networkError = errorHandler.createNetworkError("No network connection available")
            errorHandler.handleError(networkError)
            Log.w("DataSyncService", "Sync skipped: No network connection")
            return Result.failure(Exception("No network connection"))
        }
        
        // Only SYNCING blocks a new pass, so the timers, the connectivity collector and
        // addToSyncQueue cannot start an overlapping run here: the status is checked and set to
        // SYNCING in one atomic step. A skip returns success, not failure.
        if (_syncStatus.getAndUpdate { SyncStatus.SYNCING } == SyncStatus.SYNCING) {
            Log.d("DataSyncService", "Sync already in progress, skipping")
            return Result.success(Unit)
        }
        
        return try {
            // Only items under the retry limit are fetched, at most 50 per pass; the rest wait for
            // a later pass. A failed item waits until its back-off time, kept in lastRetryTime.
            val now = System.currentTimeMillis()
            // A null lastRetryTime counts as 0, so items that were never tried are due at once.
            // The time filter runs after the 50-item fetch, so a pass can handle fewer than 50
            // items even when more are due.
            val pendingItems = syncQueueDao.getPendingSyncWithRetryLimit(MAX_RETRY_COUNT, SYNC_BATCH_SIZE)
                .filter { (it.lastRetryTime ?: 0L) <= now }
            Log.d("DataSyncService", "Starting sync: ${pendingItems.size} items to process")
            
            if (pendingItems.isEmpty()) {
                _syncStatus.value = SyncStatus.IDLE
                return Result.success(Unit)
            }
            
            var totalFailures = 0
            var totalSuccesses = 0
            
            pendingItems.forEach { syncItem ->
                try {
                    when (syncItem.dataType) {
                        "location_record" -> syncLocationRecord(syncItem)
                        "absence_event" -> syncAbsenceEvent(syncItem)
                        else -> {
                            Log.w("DataSyncService", "Unknown data type: ${syncItem.dataType}, removing from queue")
                            syncQueueDao.deleteSyncItem(syncItem.id)
                        }
                    }
                    // Reached only if the helper returned normally. A missing local row or an API
                    // exception jumps to the catch, and the entry stays queued.
                    syncQueueDao.deleteSyncItem(syncItem.id)
                    totalSuccesses++
                } catch (e: Exception) {
                    Log.e("DataSyncService", "Sync failed for item ${syncItem.id}: ${e.message}", e)
                    
                    // Uses the count before it is incremented. The first failure (retryCount 0)
                    // waits 1000 ms plus up to 99 ms of jitter.
                    val retryDelay = calculateRetryDelay(syncItem.retryCount)
                    val nextRetryTime = System.currentTimeMillis() + retryDelay
                    
                    // Stores the new due time that the filter above checks, together with the
                    // error message.
                    syncQueueDao.incrementRetryCount(
                        syncItem.id,
                        nextRetryTime,
                        e.message
                    )
                    
                    val syncError = errorHandler.createNetworkError(
                        "Sync failed for ${syncItem.dataType}: ${e.message}"
                    )
                    errorHandler.handleError(syncError)
                    
                    totalFailures++
                }
            }
            
            Log.i("DataSyncService", "Sync completed: $totalSuccesses succeeded, $totalFailures failed")
            
            // Runs after every pass that processed items, including passes where some items
            // failed.
            cleanupFailedSyncItems()
            
            _lastSyncTime.value = System.currentTimeMillis()
            // IDLE is set even when some items failed. Partial failure is reported only through
            // the returned Result.
            _syncStatus.value = SyncStatus.IDLE
            
            if (totalFailures > 0) {
                Result.failure(Exception("Sync completed with $totalFailures failures out of ${pendingItems.size} items"))
            } else {
                Result.success(Unit)
            }
            
        } catch (e: Exception) {
            Log.e("DataSyncService", "Sync process failed: ${e.message}", e)
            // ERROR does not block later passes, because the guard only skips when the previous
            // status was SYNCING.
            _syncStatus.value = SyncStatus.ERROR
            Result.failure(e)
        }
    }
    
    /**
     * Earlier entries for the same dataId and dataType are cleared before the insert, so the new
     * operation replaces them instead of queueing beside them.
     */
    suspend fun addToSyncQueue(
        dataType: String,
        dataId: String,
        operation: String
    ) {
        val syncItem = SyncQueueEntity(
            id = UUID.randomUUID().toString(),
            dataType = dataType,
            dataId = dataId,
            operation = operation,
            createdAt = System.currentTimeMillis()
        )
        
        syncQueueDao.deleteSyncItemByData(dataId, dataType)
        syncQueueDao.insertSyncItem(syncItem)
        
        if (networkMonitor.isConnected()) {
            // Launched in syncScope rather than under syncJob, so stopAutoSync does not cancel it,
            // and its Result is discarded.
            syncScope.launch {
                syncPendingData()
            }
        }
    }
    
    suspend fun getPendingSyncCount(): Int {
        return syncQueueDao.getPendingSyncCount()
    }
    
    /**
     * Emits a new count from the DAO whenever the queue changes, which suits observers like the
     * UI. The suspend version above suits one-off checks.
     */
    fun getPendingSyncCountFlow(): Flow<Int> {
        return syncQueueDao.getPendingSyncCountFlow()
    }
    
    /**
     * The local row is looked up before the operation is chosen, so every operation needs it to
     * exist. CREATE and UPDATE mark the row synced only after the API call returns.
     */
    private suspend fun syncLocationRecord(syncItem: SyncQueueEntity) {
        val record = locationRecordDao.getLocationRecord(syncItem.dataId)
            ?: throw Exception("Location record not found: ${syncItem.dataId}")
        
        when (syncItem.operation) {
            "CREATE" -> {
                api.uploadLocationRecord(record.toDomain())
                locationRecordDao.markRecordAsSynced(syncItem.dataId)
            }
            "UPDATE" -> {
                api.updateLocationRecord(record.toDomain())
                locationRecordDao.markRecordAsSynced(syncItem.dataId)
            }
            "DELETE" -> {
                api.deleteLocationRecord(syncItem.dataId)
            }
        }
    }
    
    /**
     * Follows the same lookup, call, then mark order as syncLocationRecord, against the absence
     * event tables and endpoints.
     */
    private suspend fun syncAbsenceEvent(syncItem: SyncQueueEntity) {
        val event = absenceEventDao.getAbsenceEvent(syncItem.dataId)
            ?: throw Exception("Absence event not found: ${syncItem.dataId}")
        
        when (syncItem.operation) {
            "CREATE" -> {
                api.uploadAbsenceEvent(event.toDomain())
                absenceEventDao.markEventAsSynced(syncItem.dataId)
            }
            "UPDATE" -> {
                api.updateAbsenceEvent(event.toDomain())
                absenceEventDao.markEventAsSynced(syncItem.dataId)
            }
            "DELETE" -> {
                api.deleteAbsenceEvent(syncItem.dataId)
            }
        }
    }
    
    private fun calculateRetryDelay(retryCount: Int): Long {
        // 2^retryCount seconds, capped at 300000 ms. For example, retryCount 3 gives 8000 ms, and
        // retryCount 9 gives 512000 ms, which is clamped to 300000.
        val exponentialDelay = minOf((2.0.pow(retryCount)).toLong() * INITIAL_RETRY_DELAY, MAX_RETRY_DELAY)
        // Adds up to 10% random jitter, so items that failed together do not retry together. For
        // example, 8000 ms becomes somewhere from 8000 to 8799 ms.
        val jitter = (exponentialDelay * 0.1 * Math.random()).toLong()
        return exponentialDelay + jitter
    }
    
    private suspend fun cleanupFailedSyncItems() {
        // 86,400,000 ms fits in an Int. Which rows fall under this limit and the retry count is
        // decided by the DAO query.
        val cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000) // 24 hours
        syncQueueDao.deleteFailedSyncItems(MAX_RETRY_COUNT, cutoffTime)
    }
}
