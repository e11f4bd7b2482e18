/*
 * Shared callback that does nothing, for () -> Unit parameters.
 */
package com.lanletor.tracker.presentation.reports

internal object ReportsScreenEmptyCallback : Function0<Unit> {
  override fun invoke() {
  }
}
