package com.lanletor.tracker.presentation.dashboard

/**
 * No-op click for the tracking-state chip, also a single shared instance.
 */
internal object TrackingChipClickIgnorer : () -> Unit {
    override fun invoke() = Unit
}
