/*
 * Shows the settings page from SettingsViewModel's uiState: battery and polling details, storage
 * figures with a cleanup action, recommendations, an integration test runner and the app version.
 * Settings load once through an effect. Each button hands its work to the view model. The view
 * model reports progress back through flags such as isCleaningUp and isRunningTest, which disable
 * the button and change its label.
 */
package com.lanletor.tracker.presentation.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanletor.tracker.util.VersionUtil

/**
 * Every composable lambda in this file captures something; the capture-free back icon comes from
 * the hand-kept ComposableSingletons$SettingsScreenKt, whose JVM name the compiler would otherwise
 * use.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so loadSettings runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadSettings() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack, content = `ComposableSingletons$SettingsScreenKt`.backIcon)
            Text("Settings", style = MaterialTheme.typography.titleLarge)
        }

        uiState.errorMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Battery", style = MaterialTheme.typography.titleMedium)
                Text("Battery level: ${uiState.batteryLevel}%")
                Text("Location polling: ${uiState.locationPollingFrequency}")
            }
        }

        // With no storageStatus the whole storage card, cleanup button included, is left out.
        uiState.storageStatus?.let { storage ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Storage", style = MaterialTheme.typography.titleMedium)
                    // usagePercentage is treated as a fraction: 0.4567 shows as "Used: 45.7%".
                    // String.format uses the default locale, so the decimal mark can be a comma.
                    Text("Used: %.1f%%".format(storage.usagePercentage * 100))
                    Text("Database: ${storage.databaseSize / 1024} KB")
                    Text("Location records: ${storage.locationRecordCount}")
                    Text("Absence events: ${storage.absenceEventCount}")
                    // Critical is tested first, so when both flags are set only the critical line
                    // appears; with neither set, no warning is shown.
                    when {
                        storage.isCriticalLevel -> Text("Storage critically low", color = MaterialTheme.colorScheme.error)
                        storage.isWarningLevel -> Text("Storage running low", color = MaterialTheme.colorScheme.error)
                    }
                    // Disabled while isCleaningUp is true, so this button cannot start a second
                    // cleanup until the view model clears that flag.
                    Button(onClick = { viewModel.performCleanup() }, enabled = !uiState.isCleaningUp) {
                        Text(if (uiState.isCleaningUp) "Cleaning up..." else "Clean Up Old Data")
                    }
                    uiState.cleanupMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }

        // The card appears only when at least one recommendation exists; each one is shown on its
        // own line behind a dash.
        if (uiState.recommendations.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Recommendations", style = MaterialTheme.typography.titleMedium)
                    uiState.recommendations.forEach { Text("- $it") }
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Integration Test", style = MaterialTheme.typography.titleMedium)
                Button(onClick = { viewModel.runIntegrationTest() }, enabled = !uiState.isRunningTest) {
                    Text(if (uiState.isRunningTest) "Running..." else "Run Integration Test")
                }
                // A null testResults shows nothing, so result lines appear only once the view
                // model has produced some.
                uiState.testResults?.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }

        // Uses the context captured at the top of the screen, since the version lookup needs one.
        Text(
            "App version: ${VersionUtil.getFullVersionString(context)}",
            style = MaterialTheme.typography.bodySmall
        )
    }
}
