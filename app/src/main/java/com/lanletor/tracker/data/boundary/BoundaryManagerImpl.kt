/*
 * Decides whether a guard's location lies inside a circular zone taken from the guard's profile,
 * and reports crossings into or out of that zone. checkBoundaryViolation gets the zone from
 * getBoundaryInfo, compares the distance from the centre with the radius, and classifies the
 * result against the guard's previous inside or outside state, which is held in an in-memory map.
 * Crossings go into an unbounded channel that getBoundaryViolations exposes as a flow. Profiles
 * are read as the first value of GuardRepository's profile flow. The map starts empty, so a
 * guard's first check never counts as a crossing.
 */
package com.lanletor.tracker.data.boundary

import com.lanletor.tracker.domain.boundary.BoundaryCheckResult
import com.lanletor.tracker.domain.boundary.BoundaryInfo
import com.lanletor.tracker.domain.boundary.BoundaryManager
import com.lanletor.tracker.domain.boundary.BoundaryViolation
import com.lanletor.tracker.domain.boundary.ViolationType
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.repository.GuardRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

@Singleton
class BoundaryManagerImpl @Inject constructor(
    private val guardRepository: GuardRepository
) : BoundaryManager {
    
    /**
     * With unlimited capacity, trySend never suspends and is not rejected for lack of space.
     */
    private val boundaryViolationChannel = Channel<BoundaryViolation>(Channel.UNLIMITED)
    /**
     * An absent key means the guard has not been checked yet. Only the latest result is kept for
     * each guard.
     */
    private val guardBoundaryStates = mutableMapOf<String, Boolean>() // Track if guard was inside
    
    override suspend fun checkBoundaryViolation(
        guardId: String,
        currentLocation: LatLng
    ): BoundaryCheckResult {
        // A missing profile throws instead of producing a result.
        val boundary = getBoundaryInfo(guardId) 
            ?: throw IllegalArgumentException("No boundary info found for guard: $guardId")
        
        val distanceFromCenter = currentLocation.distanceTo(boundary.center)
        val isInside = distanceFromCenter <= boundary.radius
        // Example: with radius 100, a distance of 130 gives 30 (outside), and a distance of 80
        // gives −20, so a negative value means inside.
        val distanceFromEdge = distanceFromCenter - boundary.radius
        
        val wasInside = guardBoundaryStates[guardId]
        
        val violationType = when {
            wasInside == null -> {
                // First time check
                if (isInside) ViolationType.STILL_INSIDE else ViolationType.STILL_OUTSIDE
            }
            // Example: the last check was inside and this one is outside, so the result is
            // EXITED_BOUNDARY.
            wasInside && !isInside -> ViolationType.EXITED_BOUNDARY
            !wasInside && isInside -> ViolationType.ENTERED_BOUNDARY
            isInside -> ViolationType.STILL_INSIDE
            else -> ViolationType.STILL_OUTSIDE
        }
        
        // Update boundary state
        guardBoundaryStates[guardId] = isInside
        
        // Alert on boundary violations
        if (violationType == ViolationType.EXITED_BOUNDARY || violationType == ViolationType.ENTERED_BOUNDARY) {
            // The profile is fetched again for the username. If it is null, the new state is still
            // stored but no violation is sent.
            val guard = guardRepository.getGuardProfile(guardId).first()
            if (guard != null) {
                // The distance is made absolute, so an exit 30 past the edge and an entry 20
                // inside are both reported as positive values.
                val violation = BoundaryViolation(
                    guardId = guardId,
                    guardUsername = guard.username,
                    location = currentLocation,
                    boundary = boundary,
                    distanceFromBoundary = kotlin.math.abs(distanceFromEdge),
                    violationType = violationType
                )
                boundaryViolationChannel.trySend(violation)
            }
        }
        
        return BoundaryCheckResult(
            guardId = guardId,
            location = currentLocation,
            isWithinBoundary = isInside,
            distanceFromCenter = distanceFromCenter,
            distanceFromEdge = distanceFromEdge,
            boundary = boundary
        )
    }
    
    override suspend fun updateGuardBoundary(
        guardId: String,
        center: LatLng,
        radius: Double
    ) {
        // Either require throws IllegalArgumentException before the repository is called.
        require(radius > 0) { "Boundary radius must be positive" }
        require(center.isValid()) { "Boundary center must be valid coordinates" }
        
        // Loads the guard profile; the boundary itself is not stored
        guardRepository.getGuardProfile(guardId).first()
    }
    
    override suspend fun getBoundaryInfo(guardId: String): BoundaryInfo? {
        // The zone is built from assignedPosition and boundaryRadius. The result is null when the
        // flow's first value is null.
        val guard = guardRepository.getGuardProfile(guardId).first()
        return if (guard != null) {
            BoundaryInfo(
                guardId = guardId,
                center = guard.assignedPosition,
                radius = guard.boundaryRadius,
                name = "${guard.username}'s Position",
                description = "Assigned position for guard ${guard.username}"
            )
        } else {
            null
        }
    }
    
    override fun getBoundaryViolations(): Flow<BoundaryViolation> {
        // receiveAsFlow shares one channel, so with several collectors each violation reaches only
        // one of them.
        return boundaryViolationChannel.receiveAsFlow()
    }
    
    override suspend fun isLocationWithinBoundary(
        location: LatLng,
        boundary: BoundaryInfo
    ): Boolean {
        return boundary.contains(location)
    }
    
    override suspend fun calculateDistanceFromBoundary(
        location: LatLng,
        boundary: BoundaryInfo
    ): Double {
        // The sign is dropped, so distances inside and outside the boundary look the same to the
        // caller.
        val distanceFromEdge = boundary.distanceFromEdge(location)
        return kotlin.math.abs(distanceFromEdge)
    }
}
