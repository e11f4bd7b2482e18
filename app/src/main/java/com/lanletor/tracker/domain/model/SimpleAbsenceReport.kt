package com.lanletor.tracker.domain.model

/**
 * Absence figures for a period (a summary) or for one event (totalAbsences 1), durations in ms.
 */
data class SimpleAbsenceReport(
    val guardId: String,
    val period: ReportPeriod,
    val startTime: Long,
    val endTime: Long?,
    val totalAbsences: Int,
    val totalDuration: Long,
    val longestDuration: Long,
    val averageDuration: Long,
    val reason: String? = null
) {
    val totalTimeAway: Long
        get() = totalDuration
}
