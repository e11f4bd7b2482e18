/*
 * Binds GuardRepository to GuardRepositoryImpl as an app-wide singleton, so every injection of the
 * interface receives the same implementation instance.
 */
package com.lanletor.tracker.di

import com.lanletor.tracker.data.repository.GuardRepositoryImpl
import com.lanletor.tracker.domain.repository.GuardRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    
    @Binds
    @Singleton
    abstract fun bindGuardRepository(
        guardRepositoryImpl: GuardRepositoryImpl
    ): GuardRepository
}
