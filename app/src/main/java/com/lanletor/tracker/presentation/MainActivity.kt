/*
 * Hosts the app's Compose UI and a battery-optimization prompt. A Compose-backed flag on the
 * activity drives BackgroundExecutionDialog, and checkAndRequestBackgroundExecution sets it when
 * the app is not exempt from battery optimizations. That check runs on each resume for an
 * authenticated user and after a successful login reported by MainContent. MainContent collects
 * the auth state flow and shows either LoginScreen or one of three screens chosen by a local
 * currentScreen value.
 */
package com.lanletor.tracker.presentation

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.presentation.auth.LoginScreen
import com.lanletor.tracker.presentation.dashboard.DashboardScreen
import com.lanletor.tracker.presentation.dashboard.DashboardViewModel
import com.lanletor.tracker.presentation.reports.ReportsScreen
import com.lanletor.tracker.presentation.settings.SettingsScreen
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
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var authManager: AuthenticationManager

    @Inject
    lateinit var backgroundExecutionManager: BackgroundExecutionManager

    private lateinit var backgroundExecutionLauncher: ActivityResultLauncher<Intent>

    /**
     * Backed by Compose state, so each assignment recomposes the dialog. As a plain field it
     * starts false again whenever the activity is recreated.
     */
    private var showBackgroundDialog by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register for background execution result
        backgroundExecutionLauncher = createBackgroundExecutionLauncher(this) { granted ->
            if (granted) {
                // A denied result leaves the flag unchanged, so an open dialog stays visible.
                showBackgroundDialog = false
            }
        }

        enableEdgeToEdge()
        setContent {
            SecurityGuardTrackerTheme {
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // The dialog sits beside MainContent in the same Surface and depends only
                        // on showBackgroundDialog, not on the auth state.
                        MainContent(
                            onRequestBackgroundExecution = { checkAndRequestBackgroundExecution() }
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
     * This only raises the dialog and never lowers it. If the app is already exempt, the flag
     * keeps whatever value it has.
     */
    private fun checkAndRequestBackgroundExecution() {
        if (!backgroundExecutionManager.isIgnoringBatteryOptimizations(this)) {
            showBackgroundDialog = true
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Check background execution when an authenticated user resumes the app
        lifecycleScope.launch {
            // first() waits for a single emission and then stops collecting. Each resume therefore
            // checks one snapshot of the auth state rather than following later changes.
            val authState = authManager.getAuthState().first()
            if (authState is AuthState.Authenticated) {
                checkAndRequestBackgroundExecution()
            }
        }
    }
}

/**
 * The default callback does nothing, so a caller that omits it gets no prompt after login.
 */
@Composable
fun MainContent(
    onRequestBackgroundExecution: () -> Unit = {}
) {
    val viewModel: MainViewModel = hiltViewModel()
    // remember keeps one flow across recompositions; without it, each recomposition would call
    // getAuthState and restart collection. Until the first emission, the initial Unauthenticated
    // value shows LoginScreen.
    val authState by remember { viewModel.authManager.getAuthState() }
        .collectAsState(initial = AuthState.Unauthenticated)
    // Plain remember keeps the screen across recompositions but resets it to Dashboard when the
    // composition is recreated, such as after a configuration change.
    var currentScreen by remember { mutableStateOf<Screen>(Screen.Dashboard) }
    
    // Any AuthState besides the three handled here renders nothing.
    when (authState) {
        is AuthState.Authenticated -> {
            // A delegated property cannot be smart-cast, hence the explicit cast. guardId goes to
            // Dashboard and Reports but not to Settings.
            val guardId = (authState as AuthState.Authenticated).guardId
            when (currentScreen) {
                Screen.Dashboard -> {
                    // Logging out only calls the view model; this screen changes only when
                    // authState later emits a non-authenticated value.
                    val dashboardViewModel: DashboardViewModel = hiltViewModel()
                    DashboardScreen(
                        guardId = guardId,
                        onLogout = { dashboardViewModel.logout() },
                        onNavigateToReports = { currentScreen = Screen.Reports },
                        onNavigateToSettings = { currentScreen = Screen.Settings }
                    )
                }
                Screen.Reports -> {
                    ReportsScreen(
                        guardId = guardId,
                        onNavigateBack = { currentScreen = Screen.Dashboard }
                    )
                }
                Screen.Settings -> {
                    SettingsScreen(
                        onNavigateBack = { currentScreen = Screen.Dashboard }
                    )
                }
            }
        }
        is AuthState.Unauthenticated, is AuthState.SessionExpired -> {
            // The guardId from login is ignored here. Leaving this screen depends on the flow
            // emitting Authenticated, and the callback only triggers the background check.
            LoginScreen(
                onLoginSuccess = { guardId ->
                    onRequestBackgroundExecution()
                }
            )
        }
        else -> {
        }
    }
}
