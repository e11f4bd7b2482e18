package com.lanletor.tracker.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.presentation.auth.LoginScreen
import com.lanletor.tracker.presentation.dashboard.DashboardScreen
import com.lanletor.tracker.presentation.dashboard.DashboardViewModel
import com.lanletor.tracker.presentation.reports.ReportsScreen
import com.lanletor.tracker.presentation.settings.SettingsScreen

@Composable
fun MainContent(
    onRequestBackgroundExecution: () -> Unit = {}
) {
    val viewModel: MainViewModel = hiltViewModel()
    // Until the first auth state arrives, this initial value shows the login screen.
    val authState by viewModel.authManager.authState.collectAsState(initial = AuthState.Unauthenticated)
    // Kept outside the auth branches, so the last screen survives logout and is shown again after
    // the next login.
    var currentScreen by remember { mutableStateOf<Screen>(Screen.Dashboard) }
    
    when (authState) {
        is AuthState.Authenticated -> {
            // A delegated local cannot be smart-cast, so the cast is written out.
            val guardId = (authState as AuthState.Authenticated).guardId
            when (currentScreen) {
                Screen.Dashboard -> {
                    val dashboardViewModel: DashboardViewModel = hiltViewModel()
                    // Logging out goes through the dashboard's view model; the login screen
                    // follows from the auth state change.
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
            // The move to the dashboard comes from the auth state emission; this callback only
            // requests background execution.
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
