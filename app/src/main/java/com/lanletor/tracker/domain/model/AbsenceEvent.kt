package com.lanletor.tracker.domain.model

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Represents an absence event when a guard leaves their assigned area
 * 
 * @property id Unique identifier for the absence event
 * @property guardId ID of the guard who left their area
 * @property startTime Time when the guard left the area
 * @property endTime Time when the guard returned (null if still absent)
 * @property startLocation Location where the guard left the area
 * @property endLocation Location where the guard returned (null if still absent)
 * @property duration Duration of the absence in milliseconds (null if still absent)
 * @property reason Optional reason for the absence
 */
data class AbsenceEvent(
    val id: String,
    val guardId: String,
    val startTime: Long,
    val endTime: Long?,
    val startLocation: LatLng,
    val endLocation: LatLng?,
    val duration: Long?,
    val reason: String? = null
) {
    /**
     * copy() calls the constructor, so these checks also run on events produced by close().
     */
    init {
        require(id.isNotBlank()) { "Absence event ID cannot be blank" }
        require(guardId.isNotBlank()) { "Guard ID cannot be blank" }
        require(startTime > 0) { "Start time must be positive" }
        require(startLocation.isValid()) { "Start location must be valid" }
        endTime?.let { 
            require(it > startTime) { "End time must be after start time" }
        }
        endLocation?.let { 
            require(it.isValid()) { "End location must be valid" }
        }
        duration?.let { 
            require(it >= 0) { "Duration cannot be negative" }
        }
    }
    
    /**
     * Check if the absence is currently active (guard hasn't returned)
     */
    fun isActive(): Boolean = endTime == null
    
    /**
     * Get the current duration of the absence
     * If still active, calculates from start time to current time
     */
    fun getCurrentDuration(currentTime: Long = System.currentTimeMillis()): Long {
        return if (isActive()) {
            currentTime - startTime
        } else {
            // A closed event with no stored duration reports 0.
            duration ?: 0L
        }
    }
    
    /**
     * Check if the absence exceeds the allowed threshold
     */
    fun isExtended(thresholdMinutes: Long = 5): Boolean {
        val thresholdMs = TimeUnit.MINUTES.toMillis(thresholdMinutes)
        // The comparison is strict, so exactly five minutes is not extended; an active event is
        // measured against the current clock.
        return getCurrentDuration() > thresholdMs
    }
    
    /**
     * Get formatted duration string
     */
    fun getDurationFormatted(): String {
        val durationMs = duration ?: getCurrentDuration()
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs)
        // For example, 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05"; 125,000 ms gives
        // "02:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60
        
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }
    
    /**
     * Calculate the distance traveled during the absence
     */
    fun getDistanceTraveled(): Double? {
        // This is null while the absence is active.
        return endLocation?.let { end ->
            startLocation.distanceTo(end)
        }
    }
    
    /**
     * Close the absence event when guard returns
     */
    fun close(endLocation: LatLng, endTime: Long = System.currentTimeMillis()): AbsenceEvent {
        // The copy recomputes duration as endTime minus startTime, so it always matches the stored
        // times.
        require(endTime > startTime) { "End time must be after start time" }
        
        return copy(
            endTime = endTime,
            endLocation = endLocation,
            duration = endTime - startTime
        )
    }
    
    companion object {
        /**
         * Create a new absence event
         */
        fun create(
            guardId: String,
            startLocation: LatLng,
            startTime: Long = System.currentTimeMillis(),
            reason: String? = null
        ): AbsenceEvent {
            // The new event is open, with null end fields, so isActive() is true; init still
            // rejects a blank guardId or an invalid location.
            return AbsenceEvent(
                id = UUID.randomUUID().toString(),
                guardId = guardId,
                startTime = startTime,
                endTime = null,
                startLocation = startLocation,
                endLocation = null,
                duration = null,
                reason = reason
            )
        }
    }
}
