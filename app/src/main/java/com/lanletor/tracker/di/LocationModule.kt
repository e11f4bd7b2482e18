package com.lanletor.tracker.di

import com.lanletor.tracker.data.location.AdaptiveLocationManagerImpl
import com.lanletor.tracker.data.location.LocationTrackerImpl
import com.lanletor.tracker.domain.location.AdaptiveLocationManager
import com.lanletor.tracker.domain.location.LocationTracker

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for providing location and tracking dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class LocationModule {
    
    /**
     * Bind LocationTracker implementation to interface
     */
    @Binds
    @Singleton
    abstract fun bindLocationTracker(
        locationTrackerImpl: LocationTrackerImpl
    ): LocationTracker
    
    /**
     * Bind AdaptiveLocationManager implementation to interface
     */
    @Binds
    @Singleton
    abstract fun bindAdaptiveLocationManager(
        adaptiveLocationManagerImpl: AdaptiveLocationManagerImpl
    ): AdaptiveLocationManager
}
