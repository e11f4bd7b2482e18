/*
 * Declares the Room database over four entity tables and registers Converters for the column types
 * Room cannot store directly. It hands out one DAO per table, and Room generates the concrete
 * subclass behind these abstract accessors. Callers open it under DATABASE_NAME and reach every
 * query through the DAOs. Any Migration passed to the builder has to start from the version
 * declared in the annotation.
 */
package com.lanletor.tracker.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.GuardDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import com.lanletor.tracker.data.local.dao.SyncQueueDao
import com.lanletor.tracker.data.local.entity.AbsenceEventEntity
import com.lanletor.tracker.data.local.entity.GuardEntity
import com.lanletor.tracker.data.local.entity.LocationRecordEntity
import com.lanletor.tracker.data.local.entity.SyncQueueEntity

/**
 * Room database for the Security Guard Absence Tracker.
 * Provides local data persistence with type converters.
 */
@Database(
    entities = [
        GuardEntity::class,
        LocationRecordEntity::class,
        AbsenceEventEntity::class,
        SyncQueueEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Converters turns LatLng values and lists of strings or longs into JSON text columns, and reads
 * them back.
 */
@TypeConverters(Converters::class)
abstract class SecurityGuardDatabase : RoomDatabase() {
    
    abstract fun guardDao(): GuardDao
    abstract fun locationRecordDao(): LocationRecordDao
    abstract fun absenceEventDao(): AbsenceEventDao
    abstract fun syncQueueDao(): SyncQueueDao
    
    companion object {
        /**
         * File name of the SQLite database on disk; a different name opens a separate, empty
         * database.
         */
        const val DATABASE_NAME = "security_guard_database"
        
        /**
         * Migration from version 1 to 2
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // Runs no SQL, so moving from 1 to 2 leaves every table as it is.
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema changes
            }
        }
    }
}
