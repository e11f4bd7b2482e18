package com.lanletor.tracker.di

import com.lanletor.tracker.data.boundary.BoundaryManagerImpl
import com.lanletor.tracker.domain.boundary.BoundaryManager

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for providing boundary management dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class BoundaryModule {
    
    /**
     * Bind BoundaryManager implementation to interface
     */
    @Binds
    @Singleton
    abstract fun bindBoundaryManager(
        boundaryManagerImpl: BoundaryManagerImpl
    ): BoundaryManager
}
