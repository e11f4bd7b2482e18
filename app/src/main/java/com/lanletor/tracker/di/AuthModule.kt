package com.lanletor.tracker.di

import com.lanletor.tracker.data.auth.AuthenticationManagerImpl
import com.lanletor.tracker.domain.auth.AuthenticationManager

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for providing authentication dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AuthModule {
    
    /**
     * Bind AuthenticationManager implementation to interface
     */
    @Binds
    @Singleton
    abstract fun bindAuthenticationManager(
        authenticationManagerImpl: AuthenticationManagerImpl
    ): AuthenticationManager
}
