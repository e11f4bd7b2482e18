package com.lanletor.tracker.receiver

import android.content.Context
import android.content.Intent
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.service.LocationTrackingService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Restarts location tracking after boot when a stored session is still valid.
 */
@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var authManager: AuthenticationManager

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        // Both reads are local preference lookups, so blocking here is brief.
        val guardId = runBlocking {
            if (authManager.isLoggedIn()) authManager.getCurrentGuardId() else null
        }
        guardId?.let { LocationTrackingService.startTracking(context, it) }
    }
}
