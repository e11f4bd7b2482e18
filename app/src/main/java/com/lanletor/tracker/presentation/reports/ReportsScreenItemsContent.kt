/*
 * Draws the report at a given list position as a DetailedReportCard with vertical spacing.
 */
package com.lanletor.tracker.presentation.reports

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanletor.tracker.domain.model.SimpleAbsenceReport

internal class ReportsScreenItemsContent(
  private val items: List<SimpleAbsenceReport>,
) {
  @Composable
  public fun LazyItemScope.Content(index: Int) {
    // The index must lie within items, or the lookup throws.
    DetailedReportCard(report = items[index], modifier = Modifier.padding(vertical = 4.dp))
  }
}
