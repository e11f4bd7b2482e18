package com.lanletor.tracker.di

import com.lanletor.tracker.data.network.AuthInterceptor
import com.lanletor.tracker.data.remote.SecurityGuardApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hilt module for providing network-related dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    
    /**
     * Provides OkHttpClient with authentication and logging interceptors
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor
    ): OkHttpClient {
        // Basic level only, so tokens and credentials in headers and bodies are not logged
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        
        // Interceptors run in the order added, so logging sees each request after the auth
        // interceptor has handled it. Each timeout applies separately to connecting, reading and
        // writing.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    
    /**
     * Provides Retrofit instance configured with base URL
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // The base URL must end with a slash; relative endpoint paths are resolved against it. The
        // system property tracker.api.baseUrl points the app at another server.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("tracker.api.baseUrl", "https://tracker.example/api/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    /**
     * Provides SecurityGuardApi instance
     */
    @Provides
    @Singleton
    fun provideSecurityGuardApi(retrofit: Retrofit): SecurityGuardApi {
        // Built once from the shared Retrofit, so every call goes through the same client and
        // interceptors.
        return retrofit.create(SecurityGuardApi::class.java)
    }
}
