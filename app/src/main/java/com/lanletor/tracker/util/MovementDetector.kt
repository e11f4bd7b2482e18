package com.lanletor.tracker.util

import com.lanletor.tracker.domain.location.AdaptiveLocationUpdate
import com.lanletor.tracker.domain.location.MovementState
import javax.inject.Inject

/**
 * Reads movement from the speed-based state of each adaptive fix, so no second sensor listener runs.
 */
class MovementDetector @Inject constructor() {

    fun isMoving(update: AdaptiveLocationUpdate): Boolean =
        update.movementState != MovementState.STATIONARY && update.movementState != MovementState.UNKNOWN
}
