/*
 * Converts absence events between the stored entity, which keeps each coordinate in its own
 * column, and the domain model, which groups them into LatLng pairs. The list versions apply the
 * single-item mappers element by element and keep the order.
 */
package com.lanletor.tracker.data.mapper

import com.lanletor.tracker.data.local.entity.AbsenceEventEntity
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.LatLng

/**
 * AbsenceEventEntity ile AbsenceEvent arasında mapping işlemleri.
 */
fun AbsenceEventEntity.toDomain(): AbsenceEvent {
    return AbsenceEvent(
        id = id,
        guardId = guardId,
        startTime = startTime,
        endTime = endTime,
        startLocation = LatLng(startLatitude, startLongitude),
        endLocation = if (endLatitude != null && endLongitude != null) {
            // The end location is built only when both coordinates are present, so an event
            // missing either one maps to a null end location.
            LatLng(endLatitude, endLongitude)
        } else {
            null
        },
        duration = duration,
        reason = reason
    )
}

fun AbsenceEvent.toEntity(): AbsenceEventEntity {
    // The domain model holds no sync flag, so every mapped entity gets syncedToServer false.
    return AbsenceEventEntity(
        id = id,
        guardId = guardId,
        startTime = startTime,
        endTime = endTime,
        startLatitude = startLocation.latitude,
        startLongitude = startLocation.longitude,
        endLatitude = endLocation?.latitude,
        endLongitude = endLocation?.longitude,
        duration = duration,
        reason = reason,
        syncedToServer = false
    )
}

fun List<AbsenceEventEntity>.toDomain(): List<AbsenceEvent> =
    map { it.toDomain() }

fun List<AbsenceEvent>.toEntity(): List<AbsenceEventEntity> =
    map { it.toEntity() }
