package com.lanletor.tracker.presentation.dashboard

/**
 * Stateless no-op callback; as an object it is one shared instance.
 */
private object DashboardScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
