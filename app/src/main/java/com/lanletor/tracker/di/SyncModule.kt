/*
 * Builds the network connectivity monitor and the data sync service as app-wide singletons. The
 * sync service receives the sync queue, location record and absence event DAOs, the remote API, an
 * error handler and the same monitor instance that any other class injecting it gets.
 */
package com.lanletor.tracker.di

import android.content.Context

import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import com.lanletor.tracker.data.local.dao.SyncQueueDao
import com.lanletor.tracker.data.network.NetworkConnectivityMonitor
import com.lanletor.tracker.data.remote.SecurityGuardApi
import com.lanletor.tracker.domain.service.DataSyncService
import com.lanletor.tracker.util.ErrorHandler

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for sync-related dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
object SyncModule {
    
    /**
     * Provides NetworkConnectivityMonitor
     */
    @Provides
    @Singleton
    fun provideNetworkConnectivityMonitor(
        @ApplicationContext context: Context
    ): NetworkConnectivityMonitor {
        // Uses the application context supplied by Hilt, so the monitor is not tied to an
        // activity's lifecycle.
        return NetworkConnectivityMonitor(context)
    }
    
    /**
     * Provides DataSyncService
     */
    @Provides
    @Singleton
    fun provideDataSyncService(
        syncQueueDao: SyncQueueDao,
        locationRecordDao: LocationRecordDao,
        absenceEventDao: AbsenceEventDao,
        api: SecurityGuardApi,
        networkMonitor: NetworkConnectivityMonitor,
        errorHandler: ErrorHandler
    ): DataSyncService {
        // If DataSyncService gains a constructor parameter, it must also be added to this
        // provider's parameters and passed here.
        return DataSyncService(
            syncQueueDao = syncQueueDao,
            locationRecordDao = locationRecordDao,
            absenceEventDao = absenceEventDao,
            api = api,
            networkMonitor = networkMonitor,
            errorHandler = errorHandler
        )
    }
}
