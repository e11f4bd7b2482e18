package com.lanletor.tracker.presentation.dashboard

/**
 * Zero-argument callback that does nothing when invoked, shared as one instance.
 */
internal object PermissionDialogDismissIgnorer : () -> Unit {
    override fun invoke() = Unit
}
