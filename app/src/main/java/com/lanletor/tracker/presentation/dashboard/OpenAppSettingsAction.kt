/*
 * Callback that clears the shared permanently-denied flag, then asks LocationPermissionHelper to
 * open the app's settings screen.
 */
package com.lanletor.tracker.presentation.dashboard

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lanletor.tracker.util.LocationPermissionHelper

internal class OpenAppSettingsAction(
    private val context: Context,
    private val permissionDeniedPermanently: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the helper call, so it is already false even if that call
        // throws.
        permissionDeniedPermanently.value = false
        LocationPermissionHelper.openAppSettings(context)
    }
}
