/*
 * Posts the app's notifications on three channels, and each channel's importance sets how loudly
 * its notifications show. createNotificationChannels must run before anything is posted on Android
 * 8 and later, because a notification on a channel that does not exist is not shown. All builders
 * share the small icon and a tap intent that opens the launcher activity. Absence alerts and
 * errors go through notify. The tracking notification is only built here and returned for its
 * caller to post.
 */
package com.lanletor.tracker.util

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanletor.tracker.R

/**
 * Notification channels and the notifications the app posts: tracking (foreground service),
 * absence alerts and errors. Tapping any of them opens the app.
 */
object NotificationHelper {

    /**
     * Public so the caller posting the tracking notification can use it; a separate id per kind
     * means a new alert or error replaces the previous one of its kind.
     */
    const val TRACKING_NOTIFICATION_ID = 1
    private const val ABSENCE_NOTIFICATION_ID = 2
    private const val ERROR_NOTIFICATION_ID = 3

    private const val TRACKING_CHANNEL_ID = "location_tracking"
    private const val ALERTS_CHANNEL_ID = "absence_alerts"
    private const val ERRORS_CHANNEL_ID = "errors"

    fun createNotificationChannels(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(
            listOf(
                channel(TRACKING_CHANNEL_ID, "Location tracking", NotificationManagerCompat.IMPORTANCE_LOW),
                channel(ALERTS_CHANNEL_ID, "Absence alerts", NotificationManagerCompat.IMPORTANCE_HIGH),
                channel(ERRORS_CHANNEL_ID, "Errors", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            )
        )
    }

    /**
     * The ongoing notification that keeps LocationTrackingService in the foreground.
     */
    fun createTrackingNotification(context: Context): Notification =
        builder(context, TRACKING_CHANNEL_ID)
            .setContentTitle(context.getString(R.string.location_tracking_notification_title))
            .setContentText(context.getString(R.string.location_tracking_notification_text))
            .setOngoing(true)
            .build()

    /**
     * The guard name and time fill the placeholders of the absence text resource; high priority
     * applies before Android 8, where channel importance does not exist.
     */
    fun showAbsenceAlert(context: Context, guardName: String, timeText: String) {
        notify(
            context,
            ABSENCE_NOTIFICATION_ID,
            builder(context, ALERTS_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.absence_alert_title))
                .setContentText(context.getString(R.string.absence_alert_text, guardName, timeText))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build()
        )
    }

    /**
     * The action button opens the app, the same target as tapping the body, and is left out when
     * the package has no launch intent.
     */
    fun showErrorNotification(context: Context, title: String, message: String, actionText: String) {
        val builder = builder(context, ERRORS_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
        openAppIntent(context)?.let { builder.addAction(0, actionText, it) }
        notify(context, ERROR_NOTIFICATION_ID, builder.build())
    }

    private fun channel(id: String, name: String, importance: Int) =
        NotificationChannelCompat.Builder(id, importance).setName(name).build()

    private fun builder(context: Context, channelId: String) =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_zian_logo)
            .setContentIntent(openAppIntent(context))

    /**
     * Request code 0 with the same launch intent yields one shared PendingIntent; FLAG_IMMUTABLE
     * is required from Android 12. Null when the package declares no launcher activity.
     */
    private fun openAppIntent(context: Context): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }

    /**
     * From API 33 posting needs POST_NOTIFICATIONS; without it (or with notifications turned off)
     * nothing is posted.
     */
    private fun notify(context: Context, id: Int, notification: Notification) {
        val manager = NotificationManagerCompat.from(context)
        if (manager.areNotificationsEnabled()) manager.notify(id, notification)
    }
}
