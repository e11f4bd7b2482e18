/*
 * Runs the tracking service, the adaptive location manager, the boot receiver and the geofence
 * intent service under Robolectric, feeding GPS fixes through the shadow LocationManager with
 * guard1 logged in where a session is needed. Robolectric only records started services, so the
 * tests build services from the recorded intents and drive create, startCommand, handleIntent and
 * destroy by hand. The fixes counter carries through a test, so each feed stamps its fix further
 * ahead than the one before. Results are read back from the database, the notification manager and
 * the queue of started services.
 */
package com.lanletor.tracker.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.lanletor.tracker.AppGraph
import com.lanletor.tracker.HostRule
import com.lanletor.tracker.data.location.GeofenceHelper
import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.receiver.BootReceiver
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock

/** The app's classes are instrumented, so their clock is Robolectric's, which the tests advance. */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.lanletor.tracker"])
class TrackingTest {
    @get:Rule
    val host = HostRule()

    private val app get() = AppGraph.app
    /** guard1's post (radius 50 m) in the stub server's data, and a point about 220 m north. */
    private val post = LatLng(37.4220, -122.0841)
    private val away = LatLng(37.4240, -122.0841)
    private var fixes = 0

    private fun login() = runBlocking { AppGraph.authManager().login(AuthCredentials("guard1", AppGraph.PASSWORD)) }

    /** One GPS fix, each at least ten minutes after the previous one so no request throttles it. */
    private fun feed(at: LatLng) {
        // The n-th fix is stamped n × 600 000 ms ahead of the current clock, for example +10 and
        // +20 minutes, then +35 after a five-minute clock advance.
        val step = 600_000L * ++fixes
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude
            longitude = at.longitude
            accuracy = 5f
            time = System.currentTimeMillis() + step
            // The elapsed-realtime stamp moves by the same step as the wall-clock time, scaled
            // from milliseconds to nanoseconds, so the two stamps agree.
            elapsedRealtimeNanos = (SystemClock.elapsedRealtime() + step) * 1_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper until read gives a value, for up to 10 s of real time (work on Dispatchers.IO). */
    private fun <T : Any> await(read: suspend () -> T?): T = runBlocking {
        var value = read()
        var tries = 0
        // tries++ < 500 allows 500 retries after the first read, 501 reads in all, with 20 ms
        // sleeps between them, about 10 s.
        while (value == null && tries++ < 500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            value = read()
        }
        assertNotNull("timed out", value)
        value!!
    }

    private fun absenceAlert(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .find { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Absence alert" }

    @Test
    fun trackingServiceRecordsFixesAndOpensThenClosesAnAbsence() {
        login()
        AppGraph.grantLocation()
        LocationTrackingService.startTracking(app, "guard1")
        // The service is built from the intent that startTracking recorded, and create plus
        // startCommand then run its start path, since Robolectric does not run started services
        // itself.
        val controller = Robolectric.buildService(LocationTrackingService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val status = controller.get().serviceStatusManager
        val db = AppGraph.database()
        try {
            feed(post)
            await { db.locationRecordDao().getLastLocationRecord("guard1")?.takeIf { it.isWithinBoundary } }
            // Outside the 50 m radius, this fix opens an absence.
            feed(away)
            val open = await { db.absenceEventDao().getActiveAbsenceEvent("guard1") }
            assertTrue(runBlocking { db.locationRecordDao().getRecentLocationRecords("guard1").first() }.any { !it.isWithinBoundary })
            val alert = await { absenceAlert() }
            assertTrue(alert.extras.getCharSequence(Notification.EXTRA_TEXT)!!.startsWith("guard1 has left"))
            assertTrue(runBlocking { status.isLocationTrackingActive().first() })

            ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
            feed(post)
            val closed = await { db.absenceEventDao().getAbsenceEventById(open.id)?.takeIf { it.endTime != null } }
            // The 300 000 ms matches the five-minute clock advance, not the 15-minute gap between
            // the second and third fixes' own stamps (+20 and +35 minutes).
            assertEquals(300_000L, closed.duration)
            // The service registered the post's geofence, so the return reaches the geofence service too.
            val transitions = generateSequence { shadowOf(app).nextStartedService }
                .mapNotNull { GeofencingEvent.fromIntent(it)?.geofenceTransition }.toList()
            // The sequence drains every recorded service start, and mapNotNull drops intents that
            // give no geofencing event, leaving only transitions.
            assertTrue(Geofence.GEOFENCE_TRANSITION_ENTER in transitions)

            LocationTrackingService.stopTracking(app)
            assertEquals(LocationTrackingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
            // Robolectric only records the stop, so onDestroy is run here before the status flag
            // is checked.
            controller.destroy()
            assertFalse(runBlocking { status.isLocationTrackingActive().first() })
        } finally {
            db.close()
        }
    }

    @Test
    fun adaptiveTrackingStartsOnlyWithPermissionAndKeepsOneCallback() = runBlocking {
        val manager = Robolectric.buildService(LocationTrackingService::class.java).create().get().adaptiveLocationManager
        val updates = mutableListOf<LatLng>()
        // Unconfined runs the collector at once on this thread until it first suspends, gathering
        // what has already arrived; cancel then ends it, or runBlocking would keep waiting on the
        // open collection.
        fun drain() = launch(Dispatchers.Unconfined) { manager.getLocationUpdates().collect { updates += it.location } }.cancel()

        manager.startAdaptiveTracking("guard1")
        assertFalse(manager.isAdaptiveTrackingActive())
        AppGraph.grantLocation()
        manager.startAdaptiveTracking("guard1")
        assertTrue(manager.isAdaptiveTrackingActive())
        feed(post)
        drain()
        assertTrue(post in updates)

        // Switching guards keeps one registration, so each fix arrives once.
        manager.startAdaptiveTracking("guard2")
        // Idling lets the switch settle, and the drain and clear then discard earlier fixes, so
        // exactly one copy of the next fix shows that a single callback is registered.
        ShadowLooper.idleMainLooper()
        drain()
        updates.clear()
        feed(away)
        drain()
        assertEquals(listOf(away), updates)
    }

    @Test
    fun bootRestartsTrackingOnlyWithAValidSession() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        BootReceiver().onReceive(app, boot)
        assertNull(shadowOf(app).nextStartedService)

        login()
        BootReceiver().onReceive(app, boot)
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, started.component?.className)
        assertEquals("guard1", started.getStringExtra("guard_id"))

        // Nine hours on the shadowed clock, which the instrumented app also reads, is enough for
        // the session to stop counting as valid.
        ShadowSystemClock.advanceBy(Duration.ofHours(9))
        BootReceiver().onReceive(app, boot)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun geofenceExitReachesTheIntentServiceAndAlerts() {
        login()
        AppGraph.grantLocation()
        // Registers guard1's 50 m geofence directly, so the fix at the post then queues an enter
        // intent for the geofence service.
        GeofenceHelper(app).addGuardGeofence("guard1", post, 50f)
        feed(post)
        val enter = shadowOf(app).nextStartedService
        // A guard dwelling inside the post is present, so no alert.
        val dwell = Intent(enter).putExtra(
            enter.extras!!.keySet().single { enter.getIntExtra(it, -1) == Geofence.GEOFENCE_TRANSITION_ENTER },
            Geofence.GEOFENCE_TRANSITION_DWELL
        )
        // The dwell intent is the enter intent with its one int extra holding
        // GEOFENCE_TRANSITION_ENTER changed to DWELL, so the transition's key is found rather than
        // named; create, handleIntent and destroy then run that single delivery by hand.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService::class.java, dwell).create().handleIntent().destroy()
        assertNull(absenceAlert())
        feed(away)
        val exit = shadowOf(app).nextStartedService
        assertEquals(GeofenceTransitionsIntentService::class.java.name, exit.component?.className)
        val event = GeofencingEvent.fromIntent(exit)!!
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, event.geofenceTransition)
        assertEquals(listOf("guard1"), event.triggeringGeofences.map { it.requestId })

        // Recording the exit intent posts nothing; the alert appears only once the service handles
        // it.
        assertNull(absenceAlert())
        // The service finishes its work before it is destroyed.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService::class.java, exit).create().handleIntent().destroy()
        val alert = absenceAlert()!!
        assertEquals("guard1 has left the assigned position (just now)", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
