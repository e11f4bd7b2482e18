/*
 * Contract for guard profiles, location records and absence events, plus a step that syncs pending
 * data. Reads come back as flows. An absence event is opened by createAbsenceEvent and ended by
 * closeAbsenceEvent with the end position, and its end time defaults to the time of the call.
 */
package com.lanletor.tracker.domain.repository

import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.LocationRecord
import kotlinx.coroutines.flow.Flow

interface GuardRepository {
    suspend fun getGuardProfile(guardId: String): Flow<Guard?>
    suspend fun refreshGuardFromServer(guardId: String): Guard?
    suspend fun getAllGuards(): Flow<List<Guard>>
    suspend fun recordLocation(location: LocationRecord)
    suspend fun createAbsenceEvent(event: AbsenceEvent)
    suspend fun getAbsenceEvents(guardId: String): Flow<List<AbsenceEvent>>
    suspend fun getActiveAbsenceEvent(guardId: String): AbsenceEvent?
    suspend fun closeAbsenceEvent(eventId: String, endLocation: LatLng, endTime: Long = System.currentTimeMillis())
    suspend fun syncPendingData(): Result<Unit>
}
