/*
 * Zero-argument callback that sets the MutableState flag it was given back to false, with no other
 * side effect.
 */
package com.lanletor.tracker.presentation.dashboard

import androidx.compose.runtime.MutableState

internal class DeniedPermissionResetAction(
    private val permissionDeniedPermanently: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        permissionDeniedPermanently.value = false
    }
}
