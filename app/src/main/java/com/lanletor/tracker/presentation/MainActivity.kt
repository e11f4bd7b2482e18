package com.lanletor.tracker.presentation

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.presentation.theme.SecurityGuardTrackerTheme
import com.lanletor.tracker.util.BackgroundExecutionDialog
import com.lanletor.tracker.util.BackgroundExecutionManager
import com.lanletor.tracker.util.createBackgroundExecutionLauncher
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Main activity - entry point
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    @Inject
    lateinit var authManager: AuthenticationManager

    @Inject
    lateinit var backgroundExecutionManager: BackgroundExecutionManager

    private lateinit var backgroundExecutionLauncher: ActivityResultLauncher<Intent>

    /**
     * Compose state, so setting it from the launcher callback, onResume or dialog callbacks
     * recomposes the dialog.
     */
    private var showBackgroundDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register for background execution result
        backgroundExecutionLauncher = createBackgroundExecutionLauncher(this) { granted ->
            if (granted) {
                // Only a grant clears the flag; a refusal leaves the dialog showing.
                showBackgroundDialog = false
            }
        }

        enableEdgeToEdge()
        setContent {
            SecurityGuardTrackerTheme {
                // With edge-to-edge drawing, innerPadding keeps the surface clear of the system
                // bars.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        MainContent(
                            onCheckBackgroundPermission = { checkAndRequestBackgroundExecution() }
                        )
                        
                        // Background execution dialog
                        BackgroundExecutionDialog(
                            showDialog = showBackgroundDialog,
                            onDismiss = { showBackgroundDialog = false },
                            onRequestPermission = {
                                backgroundExecutionManager.openAutoStartSettings(this@MainActivity)
                                showBackgroundDialog = false
                            },
                            backgroundExecutionManager = backgroundExecutionManager
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Only ever raises the flag; hiding the dialog is left to its callbacks and a granted result.
     */
    private fun checkAndRequestBackgroundExecution() {
        if (!backgroundExecutionManager.isIgnoringBatteryOptimizations(this)) {
            showBackgroundDialog = true
        }
    }
    
    /**
     * Runs on every resume, including the return from a settings screen, so the dialog reappears
     * while the exemption is still missing.
     */
    override fun onResume() {
        super.onResume()
        // Check background execution when an authenticated user resumes the app
        lifecycleScope.launch {
            // first() reads one auth state and ends collection, so no collector outlives this
            // resume; it waits until the flow emits.
            val authState = authManager.authState.first()
            if (authState is AuthState.Authenticated) {
                checkAndRequestBackgroundExecution()
            }
        }
    }
}
