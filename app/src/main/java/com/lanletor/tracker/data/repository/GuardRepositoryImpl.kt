/*
 * Keeps guard, location and absence data in local DAOs and pairs each local write with an entry in
 * the sync queue through DataSyncService. Guard reads come from local flows and fall back to the
 * remote API when the cache has nothing; fetched guards are written back to the cache. Location
 * and absence writes save locally first and then queue a "CREATE" or "UPDATE" entry keyed by the
 * record's id. Uploading queued work is left to DataSyncService.
 */
package com.lanletor.tracker.data.repository

import com.lanletor.tracker.data.local.dao.AbsenceEventDao
import com.lanletor.tracker.data.local.dao.GuardDao
import com.lanletor.tracker.data.local.dao.LocationRecordDao
import com.lanletor.tracker.data.local.dao.SyncQueueDao
import com.lanletor.tracker.data.mapper.toDomain
import com.lanletor.tracker.data.mapper.toEntity
import com.lanletor.tracker.data.remote.SecurityGuardApi
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.LocationRecord
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.domain.service.DataSyncService

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class GuardRepositoryImpl @Inject constructor(
    private val guardDao: GuardDao,
    private val locationRecordDao: LocationRecordDao,
    private val absenceEventDao: AbsenceEventDao,
    private val syncQueueDao: SyncQueueDao,
    private val api: SecurityGuardApi,
    private val dataSyncService: DataSyncService
) : GuardRepository {

    // Guards
    override suspend fun getGuardProfile(guardId: String): Flow<Guard?> =
        guardDao.getGuard(guardId).map { entity ->
            // Fall back to the server when the guard is not cached locally
            entity?.toDomain() ?: try {
                // This request runs on every emission where the local guard is null, so a guard
                // missing on the server is asked for again each time the local source emits null.
                val response = api.getGuard(guardId)
                if (response.isSuccessful) {
                    val dto = response.body()
                    if (dto != null) {
                        val fetchedEntity = dto.toEntity()
                        // Caching before returning lets later reads be served from the local copy
                        // instead of the server.
                        guardDao.insertGuard(fetchedEntity)
                        fetchedEntity.toDomain()
                    } else null
                } else null
            } catch (_: Exception) {
                // Network, parsing and insert failures all come out as null, the same result as a
                // guard that does not exist.
                null
            }
        }

    /**
     * Unlike getGuardProfile, this always asks the server first and overwrites the local copy on
     * success; a failed response, an empty body or an exception all give null.
     */
    override suspend fun refreshGuardFromServer(guardId: String): Guard? {
        return try {
            val response = api.getGuard(guardId)
            if (response.isSuccessful) {
                // A successful response without a body leaves the whole function with null and
                // skips the insert.
                val dto = response.body() ?: return null
                val entity = dto.toEntity()
                guardDao.insertGuard(entity)
                entity.toDomain()
            } else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The server is asked only when the local active list is empty; a non-empty list, even an
     * incomplete one, never triggers a fetch.
     */
    override suspend fun getAllGuards(): Flow<List<Guard>> =
        guardDao.getAllActiveGuards().map { entities ->
            if (entities.isNotEmpty()) {
                entities.toDomain()
            } else {
                try {
                    val response = api.getAllGuards()
                    if (response.isSuccessful) {
                        // A missing body is treated as an empty list, so insertGuards then
                        // receives an empty list and the result is empty.
                        val guards = response.body() ?: emptyList()
                        val fetchedEntities = guards.map { it.toEntity() }
                        guardDao.insertGuards(fetchedEntities)
                        fetchedEntities.toDomain()
                    } else emptyList()
                } catch (_: Exception) {
                    emptyList<Guard>()
                }
            }
        }

    // Location Records
    override suspend fun recordLocation(location: LocationRecord) {
        try {
            // Local insert runs first, so a failure here skips queueing; a failure while queueing
            // keeps the saved record unqueued. Either way the exception is printed and rethrown,
            // so the caller learns of it.
            locationRecordDao.insertAndCleanup(location.toEntity())
            dataSyncService.addToSyncQueue("location_record", location.id, "CREATE")
        } catch (e: Exception) {
            println("Error recording location: ${e.message}")
            throw e
        }
    }

    /**
     * Without override, this and the flow version below are not part of GuardRepository and can
     * only be reached through the concrete class.
     */
    suspend fun getLastLocationRecord(guardId: String): LocationRecord? =
        locationRecordDao.getLastLocationRecord(guardId)?.toDomain()

    fun getLastLocationRecordFlow(guardId: String): Flow<LocationRecord?> =
        locationRecordDao.getLastLocationRecordFlow(guardId).map { it?.toDomain() }

    // Absence Events
    override suspend fun createAbsenceEvent(event: AbsenceEvent) {
        try {
            // A plain insert with no cleanup step, unlike location records; the same
            // save-then-queue order applies.
            absenceEventDao.insertAbsenceEvent(event.toEntity())
            dataSyncService.addToSyncQueue("absence_event", event.id, "CREATE")
        } catch (e: Exception) {
            println("Error creating absence event: ${e.message}")
            throw e
        }
    }

    override suspend fun getAbsenceEvents(guardId: String): Flow<List<AbsenceEvent>> =
        absenceEventDao.getAbsenceEvents(guardId).map { it.toDomain() }

    override suspend fun getActiveAbsenceEvent(guardId: String): AbsenceEvent? =
        absenceEventDao.getActiveAbsenceEvent(guardId)?.toDomain()

    /**
     * As with create, errors here propagate to the caller; the endTime default is taken at call
     * time.
     */
    override suspend fun closeAbsenceEvent(
        eventId: String,
        endLocation: LatLng,
        endTime: Long
    ) {
        // There is no try block here, so a failure in the DAO call stops the method before
        // anything is queued.
        absenceEventDao.closeAbsenceEvent(
            eventId = eventId,
            endTime = endTime,
            endLatitude = endLocation.latitude,
            endLongitude = endLocation.longitude
        )
        // Closing is queued as an "UPDATE" against the existing event id, not as a new record.
        dataSyncService.addToSyncQueue("absence_event", eventId, "UPDATE")
    }

    // Data Synchronization - 调用 DataSyncService
    override suspend fun syncPendingData(): Result<Unit> {
        // The result is passed through from DataSyncService unchanged.
        return dataSyncService.syncPendingData()
    }
}
