/*
 * Turns a per-report key function into a function of list index, and the key, which is never null,
 * comes from the report at that index.
 */
package com.lanletor.tracker.presentation.reports

import com.lanletor.tracker.domain.model.SimpleAbsenceReport

internal class ReportsScreenItemsKey(
  private val key: (item: SimpleAbsenceReport) -> Any,
  private val items: List<SimpleAbsenceReport>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key(items[index])
}
