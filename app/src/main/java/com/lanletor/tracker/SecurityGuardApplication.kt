/*
 * Application class set up for Hilt injection; after the superclass onCreate it creates the app's
 * notification channels through NotificationHelper.
 */
package com.lanletor.tracker

import com.lanletor.tracker.util.NotificationHelper
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class SecurityGuardApplication : Hilt_SecurityGuardApplication() {

    override fun onCreate() {
        super.onCreate()
        
        // Initialize notification channels
        NotificationHelper.createNotificationChannels(this)
    }
}
