/*
 * Shows the battery optimisation prompt as a Material 3 alert: a fixed warning, then the numbered
 * steps that BackgroundExecutionManager builds for the device maker. Open Settings calls
 * onRequestPermission, while Later and a tap outside both call onDismiss. The caller owns
 * showDialog and has to set it to false in those callbacks to close the dialog.
 */
package com.lanletor.tracker.util

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanletor.tracker.R

/**
 * Draws nothing while showDialog is false; otherwise asks for the battery optimisation exemption.
 */
@Composable
fun BackgroundExecutionDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onRequestPermission: () -> Unit,
    backgroundExecutionManager: BackgroundExecutionManager
) {
    if (!showDialog) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.battery_optimization_title)) },
        text = {
            Column {
                Text("Location tracking may stop while the app is in the background.")
                // The steps are read again on every recomposition and depend on
                // Build.MANUFACTURER, so the second step matches the running device.
                backgroundExecutionManager.getBackgroundExecutionInstructions().forEach { Text(it) }
            }
        },
        confirmButton = { TextButton(onClick = onRequestPermission) { Text("Open Settings") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } }
    )
}
