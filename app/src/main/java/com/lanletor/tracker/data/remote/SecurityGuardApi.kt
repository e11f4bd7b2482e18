/*
 * Declares the Retrofit endpoints. The login and guard lookups return a wrapped Response whose
 * status the caller must check. The record and event calls return nothing and signal failure by
 * throwing. Location records and absence events each have create, update and delete calls, and
 * each delete carries only the id in the path.
 */
package com.lanletor.tracker.data.remote

import com.lanletor.tracker.data.remote.dto.AuthRequest
import com.lanletor.tracker.data.remote.dto.AuthResponse
import com.lanletor.tracker.data.remote.dto.GuardDto
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.LocationRecord
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The server's endpoints. The sync calls return Unit, so a non-2xx answer throws and the queued
 * item stays for a retry.
 */
interface SecurityGuardApi {
    /**
     * Credentials travel as the JSON body, and a rejected login still arrives as a Response rather
     * than an exception.
     */
    @POST("auth/login")
    suspend fun login(@Body request: AuthRequest): Response<AuthResponse>

    @GET("guards/{guardId}")
    suspend fun getGuard(@Path("guardId") guardId: String): Response<GuardDto>

    @GET("guards")
    suspend fun getAllGuards(): Response<List<GuardDto>>

    @POST("location-records")
    suspend fun uploadLocationRecord(@Body record: LocationRecord)

    @PUT("location-records")
    suspend fun updateLocationRecord(@Body record: LocationRecord)

    @DELETE("location-records/{id}")
    suspend fun deleteLocationRecord(@Path("id") id: String)

    @POST("absence-events")
    suspend fun uploadAbsenceEvent(@Body event: AbsenceEvent)

    @PUT("absence-events")
    suspend fun updateAbsenceEvent(@Body event: AbsenceEvent)

    @DELETE("absence-events/{id}")
    suspend fun deleteAbsenceEvent(@Path("id") id: String)
}
