package com.lanletor.tracker.domain.model

import java.util.Calendar

/**
 * A report period that ends now and starts at midnight today, on the first day of this week, or
 * on the first day of this month.
 */
enum class ReportPeriodType(val displayName: String) {
    DAILY("Daily"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly");

    fun getTimeRange(now: Long = System.currentTimeMillis()): Pair<Long, Long> {
        val start = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (this@ReportPeriodType) {
                DAILY -> Unit
                WEEKLY -> set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                MONTHLY -> set(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return start.timeInMillis to now
    }
}
