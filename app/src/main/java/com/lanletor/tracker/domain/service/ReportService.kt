package com.lanletor.tracker.domain.service

import com.lanletor.tracker.domain.model.ReportPeriod
import com.lanletor.tracker.domain.model.SimpleAbsenceReport
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Turns absence reports into CSV text: a header line, then one row per report.
 */
class ReportService @Inject constructor() {

    fun exportToCSV(guardId: String, reports: List<SimpleAbsenceReport>, period: ReportPeriod): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return buildString {
            appendLine("Guard,Period,Start,End,Duration (minutes),Reason")
            reports.forEach { report ->
                val row = listOf(
                    guardId,
                    period.type.name,
                    dateFormat.format(Date(report.startTime)),
                    report.endTime?.let { dateFormat.format(Date(it)) } ?: "",
                    (report.totalDuration / 60000).toString(),
                    report.reason ?: ""
                )
                appendLine(row.joinToString(",") { csvField(it) })
            }
        }
    }

    /**
     * Quotes a field containing a comma, quote or line break, doubling any quotes inside.
     */
    private fun csvField(value: String): String =
        if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + value.replace("\"", "\"\"") + "\""
        } else {
            value
        }
}
