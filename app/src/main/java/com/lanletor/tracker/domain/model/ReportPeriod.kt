/*
 * A time range tagged with whether it is daily, weekly or monthly.
 */
package com.lanletor.tracker.domain.model

data class ReportPeriod(
    val startTime: Long,
    val endTime: Long,
    val type: ReportType
)
