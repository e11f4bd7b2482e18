/*
 * Keeps each guard's GPS fixes in location_records, sorted by timestamp when read and marked
 * through syncedToServer for upload. Readers get recent or ranged history as Flows or as one-shot
 * queries. Uploads fetch unsynced rows oldest first and then mark them by id. insertAndCleanup is
 * the bounded write path: in one transaction it inserts, counts the guard's rows and, once the
 * count passes the limit, prunes that guard's older fixes. deleteOldRecords trims every guard by
 * age.
 */
package com.lanletor.tracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lanletor.tracker.data.local.DatabaseConstants
import com.lanletor.tracker.data.local.entity.LocationRecordEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for location records.
 * Manages GPS location data.
 */
@Dao
interface LocationRecordDao {
    
    /**
     * limit is applied after sorting newest first, so the default of 100 returns the latest 100
     * fixes.
     */
    @Query("SELECT * FROM location_records WHERE guardId = :guardId ORDER BY timestamp DESC LIMIT :limit")
    fun getRecentLocationRecords(guardId: String, limit: Int = 100): Flow<List<LocationRecordEntity>>
    
    /**
     * Both ends of the range are inclusive.
     */
    @Query("SELECT * FROM location_records WHERE guardId = :guardId AND timestamp BETWEEN :startTime AND :endTime ORDER BY timestamp DESC")
    fun getLocationRecordsInRange(guardId: String, startTime: Long, endTime: Long): Flow<List<LocationRecordEntity>>
    
    /**
     * One-shot lookup by primary key; returns null when no record has this id.
     */
    @Query("SELECT * FROM location_records WHERE id = :id")
    suspend fun getLocationRecord(id: String): LocationRecordEntity?
    
    @Query("SELECT * FROM location_records WHERE guardId = :guardId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastLocationRecord(guardId: String): LocationRecordEntity?
    
    @Query("SELECT * FROM location_records WHERE guardId = :guardId ORDER BY timestamp DESC LIMIT 1")
    fun getLastLocationRecordFlow(guardId: String): Flow<LocationRecordEntity?>
    
    /**
     * REPLACE overwrites a record that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocationRecord(record: LocationRecordEntity)
    
    /**
     * Each record in the list follows the same replace rule as a single insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocationRecords(records: List<LocationRecordEntity>)
    
    @Query("UPDATE location_records SET syncedToServer = 1 WHERE id = :id")
    suspend fun markRecordAsSynced(id: String)
    
    /**
     * Room expands the list into one placeholder per id; an empty list updates nothing.
     */
    @Query("UPDATE location_records SET syncedToServer = 1 WHERE id IN (:ids)")
    suspend fun markRecordsAsSynced(ids: List<String>)
    
    /**
     * Oldest first, across all guards.
     */
    @Query("SELECT * FROM location_records WHERE syncedToServer = 0 ORDER BY timestamp ASC")
    suspend fun getUnsyncedRecords(): List<LocationRecordEntity>
    
    @Query("SELECT * FROM location_records WHERE syncedToServer = 0 AND guardId = :guardId ORDER BY timestamp ASC")
    suspend fun getUnsyncedRecordsForGuard(guardId: String): List<LocationRecordEntity>
    
    /**
     * Returns the number of rows deleted, across every guard.
     */
    @Query("DELETE FROM location_records WHERE timestamp < :cutoffTime")
    suspend fun deleteOldRecords(cutoffTime: Long): Int
    
    @Query("DELETE FROM location_records WHERE guardId = :guardId AND timestamp < :cutoffTime")
    suspend fun deleteOldRecordsForGuard(guardId: String, cutoffTime: Long)
    
    @Query("SELECT COUNT(*) FROM location_records WHERE guardId = :guardId")
    suspend fun getLocationRecordCount(guardId: String): Int
    
    @Query("SELECT COUNT(*) FROM location_records WHERE syncedToServer = 0")
    suspend fun getUnsyncedRecordCount(): Int
    
    /**
     * Insert a record and maintain storage limits
     */
    @Transaction
    suspend fun insertAndCleanup(record: LocationRecordEntity, maxRecordsPerGuard: Int = DatabaseConstants.MAX_LOCATION_RECORDS_PER_GUARD) {
        // Inserting first means the count below already includes this record.
        insertLocationRecord(record)
        
        // Cleanup old records if we exceed the limit
        val count = getLocationRecordCount(record.guardId)
        // With the default limit of 1000, the 1001st row starts pruning. Only fixes older than
        // seven days are removed, so if every row is newer, the count stays above the limit.
        if (count > maxRecordsPerGuard) {
            // Seven days is 604_800_000 ms, measured back from the current time rather than from
            // the record's timestamp.
            val cutoffTime = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L) // Keep last 7 days
            // Because of @Transaction, the insert and this delete commit together or not at all.
            deleteOldRecordsForGuard(record.guardId, cutoffTime)
        }
    }
}
