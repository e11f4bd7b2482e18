/*
 * Holds pending upload items in sync_queue, each naming a dataType and a dataId, and always reads
 * them oldest first by timestamp. Batches are read below a retry limit. incrementRetryCount
 * records each failed attempt, and items are removed by id, by their data reference, or as failed
 * items past a cutoff. Counts come as one-shot values or as a Flow.
 */
package com.lanletor.tracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanletor.tracker.data.local.DatabaseConstants
import com.lanletor.tracker.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for sync queue management.
 * Handles offline sync operations.
 */
@Dao
interface SyncQueueDao {
    
    /**
     * The defaults return at most 50 items with fewer than 3 retries. An item with retryCount 3 or
     * 4 is skipped here, while deleteFailedSyncItems by default removes only items with 5 or more.
     */
    @Query("SELECT * FROM sync_queue WHERE retryCount < :maxRetries ORDER BY timestamp ASC LIMIT :limit")
    suspend fun getPendingSyncWithRetryLimit(maxRetries: Int = 3, limit: Int = DatabaseConstants.SYNC_BATCH_SIZE): List<SyncQueueEntity>
    
    @Query("SELECT * FROM sync_queue ORDER BY timestamp ASC")
    suspend fun getAllPendingSync(): List<SyncQueueEntity>
    
    @Query("SELECT * FROM sync_queue WHERE dataType = :dataType ORDER BY timestamp ASC")
    suspend fun getPendingSyncByType(dataType: String): List<SyncQueueEntity>
    
    /**
     * REPLACE swaps out a queued item with the same primary key, and its retry fields take
     * whatever the new item holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSyncItem(item: SyncQueueEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSyncItems(items: List<SyncQueueEntity>)
    
    @Update
    suspend fun updateSyncItem(item: SyncQueueEntity)
    
    /**
     * The count is incremented inside the UPDATE, so no prior read is needed. errorMessage
     * replaces the stored message, and null clears it.
     */
    @Query("UPDATE sync_queue SET retryCount = retryCount + 1, lastRetryTime = :retryTime, errorMessage = :errorMessage WHERE id = :id")
    suspend fun incrementRetryCount(id: String, retryTime: Long, errorMessage: String?)
    
    @Query("DELETE FROM sync_queue WHERE id = :id")
    suspend fun deleteSyncItem(id: String)
    
    /**
     * Removes every queued item for that record and type, not just the first.
     */
    @Query("DELETE FROM sync_queue WHERE dataId = :dataId AND dataType = :dataType")
    suspend fun deleteSyncItemByData(dataId: String, dataType: String)
    
    /**
     * Both conditions must hold. For example, with 5 retries and a cutoff of now minus 7 days, an
     * item that failed 5 times but was queued yesterday stays.
     */
    @Query("DELETE FROM sync_queue WHERE retryCount >= :maxRetries AND timestamp < :cutoffTime")
    suspend fun deleteFailedSyncItems(maxRetries: Int = DatabaseConstants.MAX_SYNC_RETRIES, cutoffTime: Long)
    
    @Query("SELECT COUNT(*) FROM sync_queue")
    suspend fun getPendingSyncCount(): Int
    
    @Query("SELECT COUNT(*) FROM sync_queue WHERE dataType = :dataType")
    suspend fun getPendingSyncCountByType(dataType: String): Int
    
    /**
     * Emits the queue size again after each change to sync_queue.
     */
    @Query("SELECT COUNT(*) FROM sync_queue")
    fun getPendingSyncCountFlow(): Flow<Int>
    
    /**
     * LIMIT 1 picks a single item when several rows share the same data reference.
     */
    @Query("SELECT * FROM sync_queue WHERE dataId = :dataId AND dataType = :dataType LIMIT 1")
    suspend fun getSyncItemByData(dataId: String, dataType: String): SyncQueueEntity?
}
