/*
 * Converts stored location records to and from the domain model, splitting LatLng into latitude
 * and longitude columns and joining them back. The entity has a syncedToServer flag that the
 * domain model lacks. Reading an entity drops that flag, so a record read and then written back
 * through these functions does not keep its synced state.
 */
package com.lanletor.tracker.data.mapper

import com.lanletor.tracker.data.local.entity.LocationRecordEntity
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.LocationRecord

/**
 * LocationRecordEntity ile LocationRecord arasında mapping işlemleri.
 */
fun LocationRecordEntity.toDomain(): LocationRecord {
    // syncedToServer is read from the entity but has no counterpart here, so it is discarded.
    return LocationRecord(
        id = id,
        guardId = guardId,
        location = LatLng(latitude, longitude),
        timestamp = timestamp,
        accuracy = accuracy,
        isWithinBoundary = isWithinBoundary
    )
}

fun LocationRecord.toEntity(): LocationRecordEntity {
    // Every record mapped from the domain gets syncedToServer false.
    return LocationRecordEntity(
        id = id,
        guardId = guardId,
        latitude = location.latitude,
        longitude = location.longitude,
        timestamp = timestamp,
        accuracy = accuracy,
        isWithinBoundary = isWithinBoundary,
        syncedToServer = false
    )
}

fun List<LocationRecordEntity>.toDomain(): List<LocationRecord> = map { it.toDomain() }
/**
 * Each element goes through toEntity, so every record in the list gets the same unsynced flag.
 */
fun List<LocationRecord>.toEntity(): List<LocationRecordEntity> = map { it.toEntity() }
