/*
 * Builds the composable that shows one report's total time away as bold, padded medium label text.
 */
package com.lanletor.tracker.presentation.reports

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanletor.tracker.domain.model.SimpleAbsenceReport

/**
 * Each call returns a new lambda that captures the given report, and the text comes from
 * formatDuration of totalTimeAway.
 */
internal fun detailedReportCardContent(report: SimpleAbsenceReport): @Composable () -> Unit = {
        Text(
                formatDuration(report.totalTimeAway),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelMedium
            )
    }
