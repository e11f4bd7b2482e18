package com.lanletor.tracker.domain.location

/**
 * Configuration for location polling behavior
 */
data class PollingConfiguration(
    val baseInterval: Long = 30_000L,
    val stationaryInterval: Long = 120_000L,
    val movingInterval: Long = 15_000L,
    val outsideBoundaryInterval: Long = 10_000L,
    val lowBatteryInterval: Long = 300_000L,
    val highAccuracyInterval: Long = 5_000L,
    val maxInterval: Long = 600_000L,
    val minInterval: Long = 5_000L
) {
    /**
     * Calculate interval based on current context
     */
    fun getIntervalForContext(context: LocationContext): Long {
        // Start with base interval adjusted by movement
        var interval = when {
            // Speed is tested before the stationary count, so more than three stationary readings
            // only lengthen the interval while speed is 1.0 or below.
            context.speed > 5.0f -> movingInterval
            context.speed > 1.0f -> baseInterval
            context.consecutiveStationaryReadings > 3 -> stationaryInterval
            else -> baseInterval
        }
        
        // Adjust for boundary status
        if (!context.isWithinBoundary) {
            interval = minOf(interval, outsideBoundaryInterval)
        }
        
        // Critical battery - drastically reduce
        if (context.batteryLevel < 15) {
            // This runs after the boundary step, so below 15% battery an outside-boundary 10 s is
            // raised back to at least 300 s.
            interval = maxOf(interval, lowBatteryInterval)
        } 
        // Low battery - poll less often
        else if (context.batteryLevel < 30) {
            // For example, 15 s while moving becomes 22.5 s.
            interval = (interval * 1.5).toLong()
        }
        
        // Poor GPS accuracy - poll more often
        if (context.accuracy > 50.0f) {
            // This runs after the battery steps, so accuracy above 50 brings even a
            // critical-battery 300 s down to 5 s.
            interval = minOf(interval, highAccuracyInterval)
        }
        
        // Apply limits
        return interval.coerceIn(minInterval, maxInterval)
    }
}
