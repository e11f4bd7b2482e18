/*
 * Shows whether the app is exempt from battery optimization and walks the user toward changing
 * that. BackgroundExecutionCard asks BackgroundExecutionManager for the exemption status and picks
 * its colors, icon and wording from that one Boolean. Tapping the card shows or hides a longer
 * explanation. When the app is not exempt, a Fix button opens
 * BackgroundExecutionInstructionsDialog, which lists the manager's instructions and can call back
 * into the manager to open the settings screen. The expansion and dialog flags live only in this
 * composable's remembered state.
 */
package com.lanletor.tracker.presentation.components

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Battery0Bar
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanletor.tracker.util.BackgroundExecutionManager

/**
 * A card that shows the background execution status and provides device-specific instructions
 * to ensure the app continues running in the background
 *
 * @param backgroundExecutionManager An instance of BackgroundExecutionManager
 * @param modifier Modifier for the Card composable
 */
@Composable
fun BackgroundExecutionCard(
    backgroundExecutionManager: BackgroundExecutionManager,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Both flags use remember, not rememberSaveable, so they survive recomposition but reset to
    // false when the composable leaves composition or the activity is recreated.
    var isExpanded by remember { mutableStateOf(false) }
    var showInstructions by remember { mutableStateOf(false) }
    
    // Read directly during composition, so the status is refreshed whenever this composable
    // recomposes, for example after the card is tapped or the dialog closes, and not at any other
    // time.
    val isExempt = backgroundExecutionManager.isIgnoringBatteryOptimizations(context)
    // The container and content colors are chosen as a pair from the same flag, so the text and
    // icons stay readable: primary colors when exempt, error colors when not.
    val containerColor = if (isExempt) 
        MaterialTheme.colorScheme.primaryContainer 
    else 
        MaterialTheme.colorScheme.errorContainer
    
    val contentColor = if (isExempt)
        MaterialTheme.colorScheme.onPrimaryContainer
    else
        MaterialTheme.colorScheme.onErrorContainer
    
    // The whole card is one click target that flips isExpanded, so every tap alternates between
    // the collapsed and expanded views.
    Card(
        onClick = { isExpanded = !isExpanded },
        modifier = modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Status row with icon and status text
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The inner Row keeps the icon and title together on the left, while SpaceBetween
                // in the outer Row pushes the Fix button to the right edge.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = if (isExempt) 
                            Icons.Filled.Battery0Bar 
                        else 
                            Icons.Filled.Warning,
                        contentDescription = null,
                        tint = contentColor
                    )
                    
                    Spacer(modifier = Modifier.width(8.dp))
                    
                    Text(
                        text = if (isExempt) 
                            "Background Execution: Enabled" 
                        else 
                            "Background Execution: Disabled",
                        style = MaterialTheme.typography.titleMedium,
                        color = contentColor,
                        fontWeight = FontWeight.Bold
                    )
                }
                
                // Fix appears only when the app is not exempt. It only sets showInstructions, and
                // the dialog itself is composed after the Card, outside its layout.
                if (!isExempt) {
                    TextButton(
                        onClick = { showInstructions = true },
                        content = {
                            Text("Fix")
                        }
                    )
                }
            }
            
            // Expanded content
            if (isExpanded) {
                // Everything under isExpanded is composed only while expanded, so a collapsed card
                // shows just the status row.
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = if (isExempt) {
                        "✅ The app is configured to run in the background continuously. Location tracking will work even when the app is not visible."
                    } else {
                        "⚠️ The app may be killed by the system when running in the background. This can cause location tracking to stop unexpectedly."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = contentColor
                )
                
                if (!isExempt) {
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Uses onErrorContainer directly instead of contentColor, which gives the same
                    // color because this text only appears in the not-exempt branch.
                    Text(
                        text = "Tap 'Fix' to see device-specific instructions for enabling background execution.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
            }
        }
    }
    
    // Instructions Dialog
    if (showInstructions) {
        // Open Settings hands this composition's context to openAutoStartSettings and then hides
        // the dialog. Dismiss, the back gesture and tapping outside only hide it.
        BackgroundExecutionInstructionsDialog(
            onDismiss = { showInstructions = false },
            onOpenSettings = {
                backgroundExecutionManager.openAutoStartSettings(context)
                showInstructions = false
            },
            backgroundExecutionManager = backgroundExecutionManager
        )
    }
}

/**
 * Stateless dialog that renders the manager's instruction list. The caller controls its visibility
 * through onDismiss and decides what onOpenSettings does.
 */
@Composable
fun BackgroundExecutionInstructionsDialog(
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
    backgroundExecutionManager: BackgroundExecutionManager
) {
    // Each string in the list becomes its own Text, in list order. With an empty list, the dialog
    // shows only the intro line and the hint card.
    val instructions = backgroundExecutionManager.getBackgroundExecutionInstructions()
    // The raw manufacturer string reported by the device is inserted into the intro text as it is.
    val manufacturer = Build.MANUFACTURER
    
    // The text slot's Column scrolls vertically, so a long instruction list stays reachable
    // instead of pushing the buttons off screen.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text("Enable Background Execution")
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                Text(
                    text = "To ensure continuous location tracking, please follow these steps for your $manufacturer device:",
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The 4dp vertical padding spaces the instructions apart without any separators.
                instructions.forEach { instruction ->
                    Text(
                        text = instruction,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(vertical = 4.dp)
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                
                // The hint sits in a primary-colored card so it stands out from the plain
                // instruction text above it.
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer
                    )
                ) {
                    Text(
                        text = "Tap \"Open Settings\" to be guided to the right screen on your device.",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(8.dp),
                        color = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onOpenSettings) {
                Text("Open Settings")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Dismiss")
            }
        }
    )
}
