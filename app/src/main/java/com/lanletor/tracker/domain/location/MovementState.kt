package com.lanletor.tracker.domain.location

/**
 * Ordered slowest to fastest, with UNKNOWN last, so ordinal comparisons must exclude it.
 */
enum class MovementState {
    STATIONARY,     // Not moving
    SLOW_MOVEMENT,
    NORMAL_MOVEMENT,
    FAST_MOVEMENT,
    UNKNOWN        // Cannot determine
}
