/*
 * Shows one guard's absence reports: a period filter, a summary card, an export button and a
 * scrolling list of absence cards, all read from ReportsViewModel's uiState flow. Loading starts
 * from a guard-keyed effect. Taps go back to the view model through selectPeriod and exportReport.
 * A share intent placed in the state is launched, then acknowledged. formatDuration turns the
 * summary's millisecond figures into short text.
 */
package com.lanletor.tracker.presentation.reports

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanletor.tracker.domain.model.ReportPeriodType
import com.lanletor.tracker.domain.model.SimpleAbsenceReport
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every composable lambda in this file captures something; capture-free ones come from the
 * hand-kept ComposableSingletons.ReportsScreenKt, whose JVM name the compiler would otherwise use.
 */
@Composable
fun ReportsScreen(
    guardId: String,
    onNavigateBack: () -> Unit,
    viewModel: ReportsViewModel = hiltViewModel()
) {
    // Read here in the composable body because the LaunchedEffect block below is not composable
    // and cannot read LocalContext itself.
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    val shareIntent = uiState.shareIntent

    // Keyed on guardId, so reports load on first composition and again only when a different guard
    // is passed in.
    LaunchedEffect(guardId) { viewModel.loadReports(guardId) }
    // Keyed on the intent value, so the effect restarts each time the state carries a new intent;
    // a non-null one opens the system chooser and is then reported as handled, and a null one does
    // nothing.
    LaunchedEffect(shareIntent) {
        if (shareIntent != null) {
            context.startActivity(Intent.createChooser(shareIntent, "Share report"))
            viewModel.onShareIntentHandled()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, content = ComposableSingletons.ReportsScreenKt.backIcon)
            Text("Absence Reports", style = MaterialTheme.typography.titleLarge)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per ReportPeriodType entry, in declaration order; only the chip equal to
            // selectedPeriodType gets the leading icon.
            ReportPeriodType.entries.forEach { type ->
                val selected = uiState.selectedPeriodType == type
                FilterChip(
                    selected = selected,
                    // Choosing the period already shown changes nothing.
                    onClick = if (selected) ReportsScreenEmptyCallback else ({ viewModel.selectPeriod(type) }),
                    label = { Text(type.displayName) },
                    leadingIcon = if (selected) ComposableSingletons.ReportsScreenKt.selectedPeriodIcon else null
                )
            }
        }

        if (uiState.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // The error text and the summary are separate fields, so an error can appear above a
        // summary that is still shown.
        uiState.errorMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        uiState.summaryReport?.let { summary ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        "${uiState.selectedPeriodType.displayName} summary",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text("Total absences: ${summary.totalAbsences}")
                    // All three durations go through formatDuration, so figures under an hour show
                    // minutes and seconds, and longer ones drop the seconds.
                    Text("Total time away: ${formatDuration(summary.totalDuration)}")
                    Text("Longest absence: ${formatDuration(summary.longestDuration)}")
                    Text("Average absence: ${formatDuration(summary.averageDuration)}")
                }
            }
        }

        // Disabled until a summary exists, so exportReport is not reached with nothing loaded; any
        // export message appears just below.
        Button(
            onClick = { viewModel.exportReport() },
            enabled = uiState.summaryReport != null,
            content = ComposableSingletons.ReportsScreenKt.exportButtonContent
        )
        uiState.exportMessage?.let {
            Text(it, style = MaterialTheme.typography.bodySmall)
        }

        val reports = uiState.detailedReports
        // An empty list shows the no-events card only after loading ends, so during a load the
        // progress bar alone stands in for the missing rows.
        if (reports.isEmpty()) {
            if (!uiState.isLoading) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletons.ReportsScreenKt.noEventsMessage
                )
            }
        } else {
            // weight(1f) gives the list whatever height the Column has left after the controls
            // above, so it scrolls within that space.
            LazyColumn(modifier = Modifier.weight(1f)) {
                val itemsContent = ReportsScreenItemsContent(reports)
                items(
                    count = reports.size,
                    key = ReportsScreenItemsKey({ it.startTime }, reports),
                    contentType = ReportsScreenItemsContentType(ReportsScreenItemsDefaultContentType, reports)
                ) { index ->
                    with(itemsContent) { Content(index) }
                }
            }
        }
    }
}

@Composable
fun DetailedReportCard(report: SimpleAbsenceReport, modifier: Modifier = Modifier) {
    // remember keeps one formatter per card across recompositions; its locale is the default at
    // the moment it is first created.
    val dateFormat = remember { SimpleDateFormat("MMM d, HH:mm", Locale.getDefault()) }
    Card(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Reads, for example, "Mar 4, 14:05 - Mar 4, 15:20", or "Mar 4, 14:05 - ongoing"
                // while endTime is null.
                Text(
                    "${dateFormat.format(Date(report.startTime))} - " +
                        (report.endTime?.let { dateFormat.format(Date(it)) } ?: "ongoing"),
                    style = MaterialTheme.typography.bodyMedium
                )
                report.reason?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall)
                }
            }
            Surface(
                color = MaterialTheme.colorScheme.primaryContainer,
                shape = MaterialTheme.shapes.small,
                content = detailedReportCardContent(report)
            )
        }
    }
}

/**
 * Formats milliseconds as "1h 5m" or, under an hour, "5m 30s".
 */
fun formatDuration(durationMs: Long): String {
    // Integer division truncates at each step: 3,930,000 ms gives 3930 s, 1 hour and 5 minutes, so
    // "1h 5m"; 330,000 ms gives 330 s and 0 hours, so "5m 30s"; anything under a second gives "0m
    // 0s".
    val totalSeconds = durationMs / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m ${totalSeconds % 60}s"
}
