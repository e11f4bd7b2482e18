/*
 * Reads and writes absence events per guard in the absence_events table. An event is open while
 * its endTime is null. closeAbsenceEvent fills in the end values and the duration, and only closed
 * events count toward the total and longest-duration queries. Upload state lives in the
 * syncedToServer column: unsynced rows are read oldest first, then set to 1 by id. Inserts replace
 * any row with the same key, and the Flow queries emit again whenever the table changes.
 */
package com.lanletor.tracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanletor.tracker.data.local.entity.AbsenceEventEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for absence events.
 * Manages absence detection and reporting data.
 */
@Dao
interface AbsenceEventDao {
    
    /**
     * Newest first by startTime; the Flow sends a fresh list after each write to absence_events.
     */
    @Query("SELECT * FROM absence_events WHERE guardId = :guardId ORDER BY startTime DESC")
    fun getAbsenceEvents(guardId: String): Flow<List<AbsenceEventEntity>>
    
    @Query("SELECT * FROM absence_events WHERE id = :id")
    suspend fun getAbsenceEvent(id: String): AbsenceEventEntity?
    
    @Query("SELECT * FROM absence_events WHERE id = :eventId")
    suspend fun getAbsenceEventById(eventId: String): AbsenceEventEntity?
    
    @Query("SELECT * FROM absence_events WHERE guardId = :guardId AND startTime BETWEEN :startTime AND :endTime ORDER BY startTime DESC")
    fun getAbsenceEventsInRange(guardId: String, startTime: Long, endTime: Long): Flow<List<AbsenceEventEntity>>
    
    /**
     * BETWEEN includes both ends. Events are chosen by their start only, so one that began before
     * startTime and ran into the range is left out.
     */
    @Query("SELECT * FROM absence_events WHERE startTime BETWEEN :startTime AND :endTime ORDER BY startTime DESC")
    fun getAllAbsenceEventsInRange(startTime: Long, endTime: Long): Flow<List<AbsenceEventEntity>>
    
    /**
     * LIMIT 1 returns a single open event even when several rows for the guard have a null
     * endTime; with no ORDER BY, which one comes back is not fixed.
     */
    @Query("SELECT * FROM absence_events WHERE endTime IS NULL AND guardId = :guardId LIMIT 1")
    suspend fun getActiveAbsenceEvent(guardId: String): AbsenceEventEntity?
    
    @Query("SELECT * FROM absence_events WHERE endTime IS NULL")
    suspend fun getAllActiveAbsenceEvents(): List<AbsenceEventEntity>
    
    /**
     * SQL SUM over no rows gives NULL, which arrives here as null rather than 0, for example when
     * a guard has only open events in the range.
     */
    @Query("SELECT SUM(duration) FROM absence_events WHERE guardId = :guardId AND endTime IS NOT NULL AND startTime BETWEEN :startTime AND :endTime")
    suspend fun getTotalAbsenceTimeInRange(guardId: String, startTime: Long, endTime: Long): Long?
    
    @Query("SELECT MAX(duration) FROM absence_events WHERE guardId = :guardId AND endTime IS NOT NULL AND startTime BETWEEN :startTime AND :endTime")
    suspend fun getLongestAbsenceDurationInRange(guardId: String, startTime: Long, endTime: Long): Long?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAbsenceEvent(event: AbsenceEventEntity)
    
    /**
     * REPLACE removes any row with the same primary key before inserting, so a re-inserted event
     * overwrites all of its columns.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAbsenceEvents(events: List<AbsenceEventEntity>)
    
    /**
     * Matches the row by primary key and writes every column; nothing changes if the key is
     * unknown.
     */
    @Update
    suspend fun updateAbsenceEvent(event: AbsenceEventEntity)
    
    /**
     * Sets the end time, end position and duration of an event; does nothing if the event is unknown.
     */
    suspend fun closeAbsenceEvent(eventId: String, endTime: Long, endLatitude: Double, endLongitude: Double) {
        // duration comes from the stored startTime, e.g. a start of 1_000 and an end of 61_000
        // give 60_000. Closing an event that is already closed overwrites its end values.
        val event = getAbsenceEventById(eventId)
        if (event != null) {
            // copy keeps every field it does not name, so the start values and the other columns
            // stay as stored.
            updateAbsenceEvent(
                event.copy(
                    endTime = endTime,
                    endLatitude = endLatitude,
                    endLongitude = endLongitude,
                    duration = endTime - event.startTime,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }
    
    /**
     * Sets the flag to 1; an id with no row is ignored.
     */
    @Query("UPDATE absence_events SET syncedToServer = 1 WHERE id = :id")
    suspend fun markEventAsSynced(id: String)
    
    /**
     * Room expands the list into one placeholder per id; an empty list matches no rows.
     */
    @Query("UPDATE absence_events SET syncedToServer = 1 WHERE id IN (:ids)")
    suspend fun markEventsAsSynced(ids: List<String>)
    
    /**
     * Oldest startTime first, across all guards.
     */
    @Query("SELECT * FROM absence_events WHERE syncedToServer = 0 ORDER BY startTime ASC")
    suspend fun getUnsyncedEvents(): List<AbsenceEventEntity>
    
    @Query("SELECT * FROM absence_events WHERE syncedToServer = 0 AND guardId = :guardId ORDER BY startTime ASC")
    suspend fun getUnsyncedEventsForGuard(guardId: String): List<AbsenceEventEntity>
    
    /**
     * Counts open and closed events alike.
     */
    @Query("SELECT COUNT(*) FROM absence_events WHERE guardId = :guardId")
    suspend fun getAbsenceEventCount(guardId: String): Int
    
    @Query("SELECT COUNT(*) FROM absence_events WHERE syncedToServer = 0")
    suspend fun getUnsyncedEventCount(): Int
    
    @Query("DELETE FROM absence_events WHERE id = :eventId")
    suspend fun deleteAbsenceEvent(eventId: String)
}
