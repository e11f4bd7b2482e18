/*
 * Converts guard data between the Room entity, the network DTO and the domain model. The entity
 * stores the assigned position as two separate columns, assignedLatitude and assignedLongitude,
 * while the domain model and the DTO carry a nested position. The converters flatten that position
 * or rebuild it and copy every other field one to one, with no validation or defaults. The list
 * helpers map element by element.
 */
package com.lanletor.tracker.data.mapper

import com.lanletor.tracker.data.local.entity.GuardEntity
import com.lanletor.tracker.data.remote.dto.GuardDto
import com.lanletor.tracker.domain.model.Guard
import com.lanletor.tracker.domain.model.LatLng

/**
 * GuardEntity <-> Guard, GuardDto -> Guard ve GuardDto -> GuardEntity arasında mapping işlemleri.
 */
fun GuardEntity.toDomain(): Guard {
    // Rebuilds the nested position from the two flat columns.
    return Guard(
        id = id,
        username = username,
        assignedPosition = LatLng(assignedLatitude, assignedLongitude),
        boundaryRadius = boundaryRadius,
        isActive = isActive,
        shiftStartTime = shiftStartTime,
        shiftEndTime = shiftEndTime
    )
}

fun Guard.toEntity(): GuardEntity {
    return GuardEntity(
        id = id,
        username = username,
        assignedLatitude = assignedPosition.latitude,
        assignedLongitude = assignedPosition.longitude,
        boundaryRadius = boundaryRadius,
        isActive = isActive,
        shiftStartTime = shiftStartTime,
        shiftEndTime = shiftEndTime
    )
}

// DTO extensions
fun GuardDto.toEntity(): GuardEntity {
    // Goes straight from the network shape to the storage shape without passing through the domain
    // model.
    return GuardEntity(
        id = id,
        username = username,
        assignedLatitude = assignedPosition.latitude,
        assignedLongitude = assignedPosition.longitude,
        boundaryRadius = boundaryRadius,
        isActive = isActive,
        shiftStartTime = shiftStartTime,
        shiftEndTime = shiftEndTime
    )
}

fun GuardDto.toDomain(): Guard {
    return Guard(
        id = id,
        username = username,
        assignedPosition = LatLng(assignedPosition.latitude, assignedPosition.longitude),
        boundaryRadius = boundaryRadius,
        isActive = isActive,
        shiftStartTime = shiftStartTime,
        shiftEndTime = shiftEndTime
    )
}

fun List<GuardEntity>.toDomain(): List<Guard> = map { it.toDomain() }
fun List<Guard>.toEntity(): List<GuardEntity> = map { it.toEntity() }
fun List<GuardDto>.toDomainFromDto(): List<Guard> = map { it.toDomain() }
