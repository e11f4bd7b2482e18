/*
 * Turns a per-report content-type function into a function of list index by passing it the report
 * at that position.
 */
package com.lanletor.tracker.presentation.reports

import com.lanletor.tracker.domain.model.SimpleAbsenceReport

internal class ReportsScreenItemsContentType(
  private val contentType: (item: SimpleAbsenceReport) -> Any?,
  private val items: List<SimpleAbsenceReport>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
