/*
 * Tracks user inactivity and reports a timeout warning, then an expiry, through a state flow. Each
 * call to updateActivity records the current time and cancels and relaunches the single timer job,
 * so the countdown always starts from the latest activity. The timer coroutine sleeps, re-measures
 * idle time against lastActivityTime, and only then publishes an event. stopSessionMonitoring
 * cancels the job but leaves the last published event in the flow.
 */
package com.lanletor.tracker.data.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class SessionMonitor @Inject constructor() {
    
    /**
     * Epoch milliseconds of the latest updateActivity call, read by the timer coroutine after each
     * delay.
     */
    private var lastActivityTime: Long = 0
    private var sessionTimeoutJob: Job? = null
    /**
     * Keeps only the most recent event, starting as null, so a collector sees the last value
     * rather than a history.
     */
    private val _sessionEvents = MutableStateFlow<SessionEvent?>(null)
    val sessionEvents: Flow<SessionEvent?> = _sessionEvents.asStateFlow()
    
    companion object {
        private const val SESSION_TIMEOUT_MS = 8 * 60 * 60 * 1000L // 8 hours
        private const val WARNING_BEFORE_TIMEOUT_MS = 5 * 60 * 1000L // 5 minutes warning
    }
    
    /**
     * updateActivity already launches the timer, so the second call cancels that job and launches
     * an equivalent one.
     */
    fun startSessionMonitoring() {
        updateActivity()
        startTimeoutTimer()
    }
    
    fun stopSessionMonitoring() {
        sessionTimeoutJob?.cancel()
        sessionTimeoutJob = null
    }
    
    fun updateActivity() {
        lastActivityTime = System.currentTimeMillis()
        restartTimeoutTimer()
    }
    
    private fun startTimeoutTimer() {
        sessionTimeoutJob?.cancel()
        sessionTimeoutJob = CoroutineScope(Dispatchers.IO).launch {
            // Waits 28,800,000 − 300,000 = 28,500,000 ms (7 h 55 min) before the first check.
            delay(SESSION_TIMEOUT_MS - WARNING_BEFORE_TIMEOUT_MS)
            
            // Check if user has been active
            val timeSinceLastActivity = System.currentTimeMillis() - lastActivityTime
            if (timeSinceLastActivity >= SESSION_TIMEOUT_MS - WARNING_BEFORE_TIMEOUT_MS) {
                // 300,000 / 60,000 gives a warning value of 5.
                _sessionEvents.value = SessionEvent.TimeoutWarning(WARNING_BEFORE_TIMEOUT_MS / 60000) // Convert to minutes
                
                // Wait for warning period
                delay(WARNING_BEFORE_TIMEOUT_MS)
                
                // Final check
                if (System.currentTimeMillis() - lastActivityTime >= SESSION_TIMEOUT_MS) {
                    _sessionEvents.value = SessionEvent.SessionExpired
                }
            }
        }
    }
    
    private fun restartTimeoutTimer() {
        startTimeoutTimer()
    }
}
