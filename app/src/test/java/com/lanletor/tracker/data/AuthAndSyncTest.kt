/*
 * Exercises the app's auth manager, repository and sync code against the stub server that HostRule
 * starts for each test, checking results in both the app's database and the server's stores.
 * Objects come from AppGraph, so they are the instances the app's own dependency graph built.
 * restartedManager builds a fresh manager to show what survives in storage. Session expiry and
 * retry back-off are driven by advancing Robolectric's clock, while awaitValue waits in real time
 * for background work.
 */
package com.lanletor.tracker.data

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanletor.tracker.AppGraph
import com.lanletor.tracker.HostRule
import com.lanletor.tracker.data.auth.AuthenticationManagerImpl
import com.lanletor.tracker.data.auth.SessionMonitor
import com.lanletor.tracker.data.network.AuthInterceptor
import com.lanletor.tracker.di.NetworkModule
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.AuthErrorType
import com.lanletor.tracker.domain.model.AuthResult
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.LocationRecord
import com.lanletor.tracker.presentation.MainActivity
import com.lanletor.tracker.presentation.dashboard.DashboardViewModel
import com.lanletor.tracker.util.SyncDiagnostics
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock

/** The app's classes are instrumented, so their clock is Robolectric's, which the tests advance. */
@RunWith(AndroidJUnit4::class)
@Config(instrumentedPackages = ["com.lanletor.tracker"])
class AuthAndSyncTest {
    @get:Rule
    val host = HostRule()

    /**
     * Lazy, so the manager is first fetched inside the test body, after HostRule.before has
     * started the server and set its address.
     */
    private val auth by lazy { AppGraph.authManager() }

    /**
     * Blocks on the suspend login so each test can inspect the returned AuthResult directly.
     */
    private fun login(user: String, password: String) = runBlocking { auth.login(AuthCredentials(user, password)) }

    /** A second start of the manager on the same stored session, as after a restart. */
    private fun restartedManager() = AuthenticationManagerImpl(
        AppGraph.app,
        NetworkModule.provideSecurityGuardApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(AuthInterceptor { auth }))),
        SessionMonitor()
    )

    /** Polls for up to 10 s of real time; this class's own clock is Robolectric's. */
    private fun <T> awaitValue(expected: T, read: suspend () -> T) = runBlocking {
        // Reads once, then up to 200 more times 50 ms apart; if nothing matches, assertEquals
        // reports the last value seen.
        var value = read()
        repeat(200) {
            if (value == expected) return@runBlocking
            Thread.sleep(50)
            value = read()
        }
        assertEquals(expected, value)
    }

    @Test
    fun loginSucceedsAndEachFailureIsReported() {
        // The cast fails the test if a wrong password does not produce an Error.
        val wrong = login("guard1", "wrong") as AuthResult.Error
        assertEquals(AuthErrorType.INVALID_CREDENTIALS to "Invalid username or password", wrong.type to wrong.message)

        val success = login("guard1", AppGraph.PASSWORD) as AuthResult.Success
        assertEquals("guard1", success.guardId)
        assertEquals(AuthState.Authenticated("guard1", success.token), runBlocking { auth.getAuthState().first() })

        // After three failed attempts for guard2, the next login is refused with a message
        // starting "Account locked".
        repeat(3) { login("guard2", "wrong") }
        val locked = login("guard2", "bravo-2024") as AuthResult.Error
        assertTrue(locked.message, locked.message.startsWith("Account locked"))

        // With the server stopped, the connection fails, and that has to come back as
        // NETWORK_ERROR rather than a credentials error.
        host.server.stop()
        assertEquals(AuthErrorType.NETWORK_ERROR, (login("guard3", "charlie-2024") as AuthResult.Error).type)
    }

    @Test
    fun storedSessionIsRestoredUntilItExpiresAndLogoutEndsIt() = runBlocking {
        val token = (login("guard1", AppGraph.PASSWORD) as AuthResult.Success).token
        // A new manager reads the stored session and reports the same guard and token without
        // logging in.
        assertEquals(AuthState.Authenticated("guard1", token), restartedManager().getAuthState().first())

        // Nine hours later the stored session is treated as expired; SessionExpired still carries
        // the guard id, and isLoggedIn is false.
        ShadowSystemClock.advanceBy(Duration.ofHours(9))
        val expired = restartedManager()
        assertEquals(AuthState.SessionExpired("guard1"), expired.getAuthState().first())
        assertFalse(expired.isLoggedIn())

        login("guard1", AppGraph.PASSWORD)
        // Logout clears storage as well as the in-memory state, since a restarted manager also
        // reports Unauthenticated.
        auth.logout()
        assertEquals(AuthState.Unauthenticated, auth.getAuthState().first())
        assertEquals(AuthState.Unauthenticated, restartedManager().getAuthState().first())
    }

    @Test
    fun queuedRecordAndEventReachTheServerAndAreMarkedSynced() = runBlocking {
        login("guard1", AppGraph.PASSWORD)
        val repository = AppGraph.guardRepository()
        val record = LocationRecord.create("guard1", LatLng(37.4221, -122.0841), 5f, true)
        val event = AbsenceEvent.create("guard1", LatLng(37.4300, -122.0841))
        repository.recordLocation(record)
        repository.createAbsenceEvent(event)

        // Each queued item starts a pass; one queued while another pass runs waits for the next.
        val db = AppGraph.database()
        // Each poll calls syncPendingData, so an item queued while an earlier pass was running
        // still gets sent; the count reaches 0 only once both uploads are done.
        awaitValue(0) { repository.syncPendingData(); db.syncQueueDao().getPendingSyncCount() }
        // The server stores uploads keyed by id, so each lookup confirms that the matching item
        // arrived carrying its own id.
        assertEquals(record.id, host.server.locationRecords()[record.id]?.get("id")?.asString)
        assertEquals(event.id, host.server.absenceEvents()[event.id]?.get("id")?.asString)
        // Besides leaving the queue, both items are marked synced in their own tables.
        assertEquals(0, db.locationRecordDao().getUnsyncedRecordCount())
        assertEquals(0, db.absenceEventDao().getUnsyncedEventCount())
        // Closes only the second Room instance opened here; the app's own instance stays open.
        db.close()
    }

    @Test
    fun failedUploadStaysQueuedBacksOffAndIsDroppedWhenExhausted() = runBlocking {
        // setup() takes the activity through create, start and resume, so its ViewModel and the
        // services it exposes exist.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dashboard = ViewModelProvider(activity)[DashboardViewModel::class.java]
        val db = AppGraph.database()
        val diagnostics = SyncDiagnostics(AppGraph.app, db.syncQueueDao(), dashboard.getNetworkMonitor(), auth, dashboard.getSyncService())
        val record = LocationRecord.create("guard1", LatLng(37.4221, -122.0841), 5f, true)

        // Without a session the server answers 401, so the upload fails.
        AppGraph.guardRepository().recordLocation(record)
        // Recording starts an upload without a forceSyncNow call; the failed attempt leaves the
        // item queued with retryCount 1.
        awaitValue(1) { db.syncQueueDao().getAllPendingSync().single().retryCount }
        assertEquals(1, db.locationRecordDao().getUnsyncedRecordCount())
        val report = diagnostics.runDiagnostics()
        // One pending item plus no session leads to the re-login advice.
        assertEquals(1 to false, report.pendingCount to report.isAuthenticated)
        assertEquals("Authentication expired. Please log out and log back in.", report.recommendation)

        // Before its back-off time the item is not retried; after it, each pass retries it.
        diagnostics.forceSyncNow()
        // A pass right after the failure skips the item because its back-off has not elapsed, so
        // the count stays at 1.
        assertEquals(1, db.syncQueueDao().getAllPendingSync().single().retryCount)
        repeat(4) {
            // Six minutes exceeds each of these back-off waits, so all four passes retry and the
            // count reaches 5.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
            diagnostics.forceSyncNow()
        }
        assertEquals(5, db.syncQueueDao().getAllPendingSync().single().retryCount)
        // Even after five failures nothing is cleared while the item is recent; 25 hours later it
        // is removed and the queue is empty.
        assertEquals(0, diagnostics.clearOldFailedItems())

        ShadowSystemClock.advanceBy(Duration.ofHours(25))
        assertEquals(1, diagnostics.clearOldFailedItems())
        assertEquals(0, diagnostics.runDiagnostics().pendingCount)

        // With a session, the same record is queued again; the loop ends once a forced sync
        // succeeds and the server holds the record.
        login("guard1", AppGraph.PASSWORD)
        AppGraph.guardRepository().recordLocation(record)
        awaitValue(true) { diagnostics.forceSyncNow().isSuccess && host.server.locationRecords().containsKey(record.id) }
        assertEquals("Sync queue is healthy.", diagnostics.runDiagnostics().recommendation)
        db.close()
    }

    @Test
    fun autoSyncUploadsQueuedItemsWhenTheDeviceComesOnline() = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val syncService = ViewModelProvider(activity)[DashboardViewModel::class.java].getSyncService()
        val repository = AppGraph.guardRepository()
        val connectivity = AppGraph.app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val online = connectivity.getNetworkCapabilities(network)!!
        // An empty NetworkCapabilities lacks the internet capability, so the app sees the device
        // as offline when auto sync starts; online keeps the original capabilities for later.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        syncService.startAutoSync()
        // Polls until startAutoSync has registered its network callback, because the assertions
        // below rely on that callback.
        awaitValue(true) { shadowOf(connectivity).networkCallbacks.isNotEmpty() }

        login("guard1", AppGraph.PASSWORD)
        val record = LocationRecord.create("guard1", LatLng(37.4221, -122.0841), 5f, true)
        repository.recordLocation(record)
        // While offline, the record stays in the queue instead of being uploaded.
        assertEquals(1, syncService.getPendingSyncCount())

        // The system reports the default network back; its callbacks run here, as on a device.
        shadowOf(connectivity).setNetworkCapabilities(network, online)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        // Once the network is back, auto sync uploads the record without any forceSyncNow call.
        awaitValue(true) { host.server.locationRecords().containsKey(record.id) }
        // Unregisters the callback so it does not outlive this test.
        syncService.stopAutoSync()
    }
}
