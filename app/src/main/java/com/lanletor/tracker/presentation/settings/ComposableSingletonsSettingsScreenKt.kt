package com.lanletor.tracker.presentation.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable singletons for SettingsScreen
 */
public object `ComposableSingletons$SettingsScreenKt` {
  // Back navigation icon shown in the settings top bar
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Back")
  }
}
