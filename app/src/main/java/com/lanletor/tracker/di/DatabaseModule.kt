/*
 * Creates the app's one Room database in the singleton component and exposes its four DAOs for
 * injection, so every DAO user works against the same database file. The DAO providers have no
 * scope and ask the singleton database for its DAO on each request.
 */
package com.lanletor.tracker.di

import android.content.Context

import androidx.room.Room

import com.lanletor.tracker.data.local.SecurityGuardDatabase
import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.GuardDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import com.lanletor.tracker.data.local.dao.SyncQueueDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    
    @Provides
    @Singleton
    fun provideSecurityGuardDatabase(
        @ApplicationContext context: Context
    ): SecurityGuardDatabase {
        // Changing the file name makes the app open a new, empty database. If the schema version
        // changes and no migration matches, destructive fallback drops and recreates the tables,
        // so locally stored records are lost.
        return Room.databaseBuilder(
            context,
            SecurityGuardDatabase::class.java,
            "security_guard_database"
        )
            .fallbackToDestructiveMigration()
            .build()
    }
    
    @Provides
    fun provideGuardDao(database: SecurityGuardDatabase): GuardDao {
        return database.guardDao()
    }
    
    @Provides
    fun provideLocationRecordDao(database: SecurityGuardDatabase): LocationRecordDao {
        return database.locationRecordDao()
    }
    
    @Provides
    fun provideAbsenceEventDao(database: SecurityGuardDatabase): AbsenceEventDao {
        return database.absenceEventDao()
    }
    
    @Provides
    fun provideSyncQueueDao(database: SecurityGuardDatabase): SyncQueueDao {
        return database.syncQueueDao()
    }
}
