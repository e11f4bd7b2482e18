/*
 * Renders the guard's dashboard from the view model's state. It shows a header with the guard's
 * name and status colour, a permission prompt while location is missing, the assigned post, the
 * tracking state, the pending sync count, errors and navigation buttons. Data loads through a
 * LaunchedEffect keyed on guardId. The permission result updates local state, refreshes data and
 * then asks for background location. A permanent denial raises a dialog.
 */
package com.lanletor.tracker.presentation.dashboard

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanletor.tracker.R
import com.lanletor.tracker.presentation.components.BackgroundExecutionCard
import com.lanletor.tracker.util.LocationPermissionHelper

@Composable
fun DashboardScreen(
    guardId: String,
    onLogout: () -> Unit,
    onNavigateToReports: () -> Unit,
    onNavigateToSettings: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Used for the permission check and, cast to an Activity, for the rationale query.
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // remember keeps one flow across recompositions, so collection is not restarted on each
    // recomposition; 0 shows until the first count arrives.
    val pendingSyncCount by remember { viewModel.getSyncService().getPendingSyncCountFlow() }
        .collectAsState(initial = 0)
    // Computed once on first composition, after which only the permission result callback changes
    // it, so a grant made elsewhere shows only when the screen is composed afresh.
    var hasLocationPermission by remember {
        mutableStateOf(LocationPermissionHelper.hasLocationPermissions(context))
    }
    // Held as a MutableState object rather than a delegated variable, because it is passed to the
    // dialog's button actions.
    val permissionDeniedPermanently = remember { mutableStateOf(false) }

    // The load runs on first composition and again only when a different guardId is shown.
    LaunchedEffect(guardId) { viewModel.loadDashboardData(guardId) }

    // Its result is handed to BackgroundLocationResultIgnorer, and no state on this screen changes
    // from it.
    val backgroundLocationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        BackgroundLocationResultIgnorer
    )
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        hasLocationPermission = results.values.any { it }
        // results has one entry per requested permission and any true entry counts. For example,
        // with fine denied and coarse granted, the prompt hides and data refreshes.
        if (hasLocationPermission) {
            viewModel.refreshData()
            // From API 29 background location is a separate grant, asked after the foreground one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Requested from inside the first result callback, so the two system dialogs
                // appear one after the other rather than together.
                backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else if ((context as? Activity)
                ?.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) == false
        ) {
            // Denied without a rationale to show: the system will not ask again.
            permissionDeniedPermanently.value = true
        }
    }

    // Null until the view model has a status; while null, the colour below is the offline one.
    val status = uiState.currentGuardStatus
    val statusColor = colorResource(
        when (status?.isInPosition) {
            true -> R.color.status_in_position
            false -> R.color.status_away
            null -> R.color.status_offline
        }
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Falls back to the raw guardId until the profile has loaded.
            Text(
                text = uiState.currentGuard?.username ?: guardId,
                style = MaterialTheme.typography.headlineSmall
            )
            // The same colour backs this badge and the post card's badge, each drawn with its own
            // text composable.
            Surface(color = statusColor, shape = MaterialTheme.shapes.small) {
                PersonalStatusText(status)
            }
        }

        // Stays visible until a permission result reports at least one grant.
        if (!hasLocationPermission) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.location_permission_required))
                    // Fine and coarse are requested together, and granting either one is enough.
                    Button(onClick = {
                        locationPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    }) {
                        Text(stringResource(R.string.grant_permission))
                    }
                }
            }
        }

        // The post card appears only once the guard profile is loaded.
        uiState.currentGuard?.let { guard ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Assigned post", style = MaterialTheme.typography.titleMedium)
                        Surface(color = statusColor, shape = MaterialTheme.shapes.small) {
                            GuardStatusText(status)
                        }
                    }
                    // String.format uses the default locale, so in some locales the decimal
                    // separator is a comma.
                    Text(
                        "Position: %.5f, %.5f".format(
                            guard.assignedPosition.latitude,
                            guard.assignedPosition.longitude
                        )
                    )
                    // toInt truncates, so a radius of 49.9 shows as 49 m.
                    Text("Radius: ${guard.boundaryRadius.toInt()} m")
                    // The card reflects the result only when the view model updates uiState.
                    OutlinedButton(onClick = { viewModel.refreshGuardPosition() }) {
                        Text("Refresh Position")
                    }
                }
            }
        }

        // The chip only shows the state; tapping it does nothing.
        AssistChip(
            onClick = TrackingChipClickIgnorer,
            label = {
                Text(
                    stringResource(
                        if (uiState.isLocationTracking) R.string.tracking_active
                        else R.string.tracking_inactive
                    )
                )
            }
        )

        // weight(1f) gives the text the width left over by the button.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The pending count fills the placeholder in the sync_pending string.
            Text(
                stringResource(R.string.sync_pending, pendingSyncCount),
                modifier = Modifier.weight(1f)
            )
            // Starts a sync at once; the count above changes only as the flow emits.
            OutlinedButton(onClick = { viewModel.triggerManualSync() }) {
                Text("Sync Now")
            }
        }

        // Shows the view model's last error for as long as uiState holds it.
        uiState.errorMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        // Receives the manager instance that the view model holds.
        BackgroundExecutionCard(viewModel.getBackgroundExecutionManager())

        // Navigation and logout go through callbacks from the caller, so this screen keeps no
        // navigation state of its own.
        Button(onClick = onNavigateToReports, modifier = Modifier.fillMaxWidth()) {
            Text("Reports")
        }
        Button(onClick = onNavigateToSettings, modifier = Modifier.fillMaxWidth()) {
            Text("Settings")
        }
        OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.logout_button))
        }
    }

    // Shown for as long as the flag is set; only the two button actions receive the flag.
    if (permissionDeniedPermanently.value) {
        // Outside taps do nothing, so one of the two buttons must be chosen.
        AlertDialog(
            onDismissRequest = PermissionDialogDismissIgnorer,
            title = { Text("Permission required") },
            text = { Text(stringResource(R.string.location_permission_required)) },
            confirmButton = {
                TextButton(onClick = OpenAppSettingsAction(context, permissionDeniedPermanently)) {
                    // Its action gets the context and the flag, to open the app's settings page.
                    Text("Open Settings")
                }
            },
            dismissButton = {
                TextButton(onClick = DeniedPermissionResetAction(permissionDeniedPermanently)) {
                    // Its action gets only the flag.
                    Text("Cancel")
                }
            }
        )
    }
}
