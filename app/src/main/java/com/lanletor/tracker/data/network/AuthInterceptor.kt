package com.lanletor.tracker.data.network

import com.lanletor.tracker.domain.auth.AuthenticationManager
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the session token as a Bearer header. The manager is taken through a Provider, because it
 * needs the API that this interceptor serves.
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val authManager: Provider<AuthenticationManager>
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = runBlocking { authManager.get().getCurrentToken() }
        val request = if (token != null) {
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }
}
