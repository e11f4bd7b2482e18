package com.lanletor.tracker.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Checks and requests the app's exemption from battery optimisation, which keeps tracking alive
 * in the background.
 */
@Singleton
class BackgroundExecutionManager @Inject constructor() {

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Opens the exemption request for this app, else the optimisation list, else the app details.
     */
    @SuppressLint("BatteryLife")
    fun openAutoStartSettings(context: Context) {
        val packageUri = Uri.parse("package:${context.packageName}")
        val intent = listOf(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri),
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        ).firstOrNull { it.resolveActivity(context.packageManager) != null }
            ?: Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun getBackgroundExecutionInstructions(): List<String> {
        val vendorStep = when (Build.MANUFACTURER.lowercase()) {
            "xiaomi" -> "Security app > Permissions > Autostart: allow this app."
            "huawei", "honor" -> "Settings > Apps > Launch: set this app to manage manually."
            "samsung" -> "Settings > Battery > Background usage limits: keep this app out of sleeping apps."
            else -> "In your device's battery settings, allow this app to run in the background."
        }
        return listOf(
            "1. Tap \"Open Settings\" and allow the app to ignore battery optimisation.",
            "2. $vendorStep",
            "3. Keep the tracking notification enabled."
        )
    }
}

/**
 * Must be called before the activity is started (for example in onCreate). onResult gets whether
 * the app is exempt once the settings screen returns.
 */
fun createBackgroundExecutionLauncher(
    activity: ComponentActivity,
    onResult: (Boolean) -> Unit
): ActivityResultLauncher<Intent> {
    val manager = BackgroundExecutionManager()
    return activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onResult(manager.isIgnoringBatteryOptimizations(activity))
    }
}
