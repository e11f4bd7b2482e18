/*
 * Holds fixed composable lambdas for the reports screen as shared values of one object, so each is
 * built once and reused. Each lambda's receiver type limits where it can be placed: ColumnScope
 * content belongs in a column, and RowScope content in a row.
 */
package com.lanletor.tracker.presentation.reports

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
  internal object ReportsScreenKt {
    /**
     * Back-arrow icon whose "Back" content description is what accessibility services announce.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "Back")
    }

    /**
     * The ColumnScope receiver means this message can only be emitted inside a column layout.
     */
    internal val noEventsMessage: @Composable ColumnScope.() -> Unit = {
        Text(
                text = "No absence events found for the selected period",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.bodyLarge)
    }

    /**
     * A null content description marks the date icon as decorative, so screen readers skip it.
     */
    internal val selectedPeriodIcon: @Composable () -> Unit = {
        Icon(Icons.Default.DateRange, null, Modifier.size(18.dp))
    }

    /**
     * Icon, an 8dp gap and the label, laid out in that order across a row.
     */
    internal val exportButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, "Export", Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text("Export CSV")
    }

    /**
     * Preview with a fixed guard id and a back callback that does nothing.
     */
    internal val reportsScreenPreview: @Composable () -> Unit = {
        ReportsScreen(guardId = "guard123", onNavigateBack = {})
    }
  }
}
