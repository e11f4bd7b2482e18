package com.lanletor.tracker.presentation.dashboard

/**
 * A second no-op callback, also a single shared instance.
 */
internal object DashboardScreenEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
