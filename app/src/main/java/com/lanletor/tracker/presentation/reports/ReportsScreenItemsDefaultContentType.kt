/*
 * Content-type function that returns null for every report and ignores the report itself.
 */
package com.lanletor.tracker.presentation.reports

import com.lanletor.tracker.domain.model.SimpleAbsenceReport

internal object ReportsScreenItemsDefaultContentType : Function1<SimpleAbsenceReport, Nothing?> {
  override fun invoke(report: SimpleAbsenceReport): Nothing? {
    return null
  }
}
