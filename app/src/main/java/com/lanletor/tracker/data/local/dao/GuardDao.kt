/*
 * Stores guard rows and offers them two ways: as Flows that emit again after each change to
 * guards, and as one-shot suspend reads. Writes either replace whole rows or set single columns,
 * and the column updates stamp updatedAt with the current time unless the caller passes a value.
 * Clearing isActive hides a guard from the active list and the active count but keeps the row.
 */
package com.lanletor.tracker.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanletor.tracker.data.local.entity.GuardEntity
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for guard management.
 * Provides methods to interact with the guards table.
 */
@Dao
interface GuardDao {
    
    /**
     * Inactive guards are left out. Rows are sorted by username.
     */
    @Query("SELECT * FROM guards WHERE isActive = 1 ORDER BY username ASC")
    fun getAllActiveGuards(): Flow<List<GuardEntity>>
    
    /**
     * Includes inactive guards, sorted the same way as the active list.
     */
    @Query("SELECT * FROM guards ORDER BY username ASC")
    fun getAllGuards(): Flow<List<GuardEntity>>
    
    /**
     * Emits null when no guard has this id, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM guards WHERE id = :guardId")
    fun getGuard(guardId: String): Flow<GuardEntity?>
    
    /**
     * One-shot read for callers that do not collect a Flow; returns null when the id is unknown.
     */
    @Query("SELECT * FROM guards WHERE id = :guardId")
    suspend fun getGuardSync(guardId: String): GuardEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGuard(guard: GuardEntity)
    
    /**
     * REPLACE overwrites any guard with a matching primary key, so repeating a batch does not fail
     * on duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGuards(guards: List<GuardEntity>)
    
    @Update
    suspend fun updateGuard(guard: GuardEntity)
    
    /**
     * The default updatedAt is evaluated on each call, not once when the DAO is created.
     */
    @Query("UPDATE guards SET isActive = :isActive, updatedAt = :updatedAt WHERE id = :guardId")
    suspend fun updateGuardActiveStatus(guardId: String, isActive: Boolean, updatedAt: Long = System.currentTimeMillis())
    
    /**
     * Passing null for the start or the end writes NULL and clears that column.
     */
    @Query("UPDATE guards SET shiftStartTime = :startTime, shiftEndTime = :endTime, updatedAt = :updatedAt WHERE id = :guardId")
    suspend fun updateGuardShiftTimes(guardId: String, startTime: Long?, endTime: Long?, updatedAt: Long = System.currentTimeMillis())
    
    @Query("DELETE FROM guards WHERE id = :guardId")
    suspend fun deleteGuard(guardId: String)
    
    /**
     * Counts the same rows that getAllActiveGuards returns.
     */
    @Query("SELECT COUNT(*) FROM guards WHERE isActive = 1")
    suspend fun getActiveGuardCount(): Int
}
