package com.lanletor.tracker.domain.boundary

/**
 * Alert priority levels
 */
enum class AlertPriority {
    /**
     * Declared lowest to highest; reordering changes ordinal and compareTo results.
     */
    LOW,
    NORMAL,
    HIGH,
    URGENT
}
