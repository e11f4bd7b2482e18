/*
 * Granularity of a report; ReportService writes its name into each CSV row.
 */
package com.lanletor.tracker.domain.model

enum class ReportType {
    DAILY,
    WEEKLY,
    MONTHLY
}
