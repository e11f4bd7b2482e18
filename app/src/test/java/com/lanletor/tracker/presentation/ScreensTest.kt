/*
 * Drives MainActivity through Compose semantics under Robolectric, with HostRule supplying the
 * stub server and AppGraph the app's shared objects, and asserts on the text the screens show. The
 * helpers build on one another: shows checks for text without failing, await polls shows for up to
 * ten seconds, and tap scrolls before clicking while tapInDialog clicks in place. Most tests reach
 * the dashboard with loginToDashboard and then dismiss the battery dialog with Later. Side effects
 * are read from Robolectric's shadows: started services and activities, the power manager and
 * exported files.
 */
package com.lanletor.tracker.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanletor.tracker.AppGraph
import com.lanletor.tracker.HostRule
import com.lanletor.tracker.domain.model.AbsenceEvent
import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.LatLng
import com.lanletor.tracker.domain.model.ReportPeriodType
import com.lanletor.tracker.presentation.dashboard.DashboardViewModel
import com.lanletor.tracker.presentation.reports.formatDuration
import com.lanletor.tracker.util.StorageManager
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** The screens as a user taps through them in the running MainActivity, location denied unless granted. */
@RunWith(AndroidJUnit4::class)
class ScreensTest {
    /**
     * Order 0 makes this the outer rule, so HostRule is set up before the activity launches and
     * torn down only after the activity is closed.
     */
    @get:Rule(order = 0)
    val host = HostRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = AppGraph.app

    /**
     * Fetches every matching node and returns false when there is none, so absence can be asserted
     * too; onNodeWithText, by contrast, fails unless exactly one node matches.
     */
    private fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun await(text: String, substring: Boolean = false) =
        compose.waitUntil(timeoutMillis = 10_000) { shows(text, substring) }

    /**
     * Scrolls the node into view first, so buttons below the fold of a scrolling screen can be
     * clicked; dialog buttons go through tapInDialog, which clicks without scrolling.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun tapInDialog(text: String) = compose.onNodeWithText(text).performClick()

    private fun login(password: String) {
        compose.onNodeWithText("Username").performTextReplacement("guard1")
        compose.onNodeWithText("Password").performTextReplacement(password)
        tap("Login")
    }

    /** Logs guard1 in and waits for the post the stub server assigns to it. */
    private fun loginToDashboard() {
        login(AppGraph.PASSWORD)
        await("Position: 37.42200, -122.08410")
    }

    @Test
    fun loginChecksFieldsAndPasswordThenShowsServerGuardUntilLogout() {
        await("Security Guard Login")
        tap("Login")
        await("Please enter username and password")

        login("wrong")
        await("Invalid username or password")

        loginToDashboard()
        assertTrue(shows("guard1"))
        // Later closes the dialog first, so the Logout tap reaches the screen rather than the
        // dialog.
        tapInDialog("Later")
        tap("Logout")
        await("Security Guard Login")
    }

    @Test
    fun dashboardFallsBackWhileServerIsDownThenRefreshesAndClosingStartsNothing() {
        AppGraph.grantLocation()
        val auth = AppGraph.authManager()
        // The port is kept so that the server started again below answers at the same address.
        val port = URI(host.server.baseUrl()).port
        // Logs in through the app's auth manager rather than the login screen; with the server
        // then stopped, the dashboard settles on a position other than the stub server's post.
        runBlocking { auth.login(AuthCredentials("guard1", AppGraph.PASSWORD)) }
        host.server.stop()
        await("Position: 17.68680, 83.21850")

        // Back online, the periodic refresh brings the server's guard within five minutes.
        host.server = StubServer.start(port)
        runBlocking { auth.login(AuthCredentials("guard1", AppGraph.PASSWORD)) }
        // Advances the main looper's clock by six minutes, one more than the five-minute refresh
        // period, so at least one refresh falls due.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES)
        await("Position: 37.42200, -122.08410")

        // Closing the screen while a load waits for the service cancels it; tracking is not started again.
        val dashboard = ViewModelProvider(compose.activity)[DashboardViewModel::class.java]
        shadowOf(app).clearStartedServices()
        compose.runOnUiThread { dashboard.refreshData() }
        // Waits up to 500 rounds of 20 ms, about 10 s of real time, idling the main looper each
        // round, until a service start is queued; peek leaves it in the queue, and
        // nextStartedService below removes it.
        repeat(500) { if (shadowOf(app).peekNextStartedService() == null) Thread.sleep(20).also { ShadowLooper.idleMainLooper() } }
        assertNotNull(shadowOf(app).nextStartedService)
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun reportsSummariseTodaysAbsencesAndExportSharesCsv() {
        loginToDashboard()
        tapInDialog("Later")
        val dayStart = ReportPeriodType.DAILY.getTimeRange().first
        // Event e0 lasts 90 minutes and has a reason containing a comma, and e1 lasts 30 minutes
        // with no reason. They start 1 s and 2 s after the day's start, so both fall in the daily
        // report, which gives a total of 120 minutes, a longest of 90 and an average of 60.
        val events = listOf(90L to "Lunch, canteen", 30L to null).mapIndexed { i, (minutes, reason) ->
            val start = dayStart + 1000 * (i + 1)
            AbsenceEvent("e$i", "guard1", start, start + minutes * 60_000, LatLng(37.4230, -122.0841),
                LatLng(37.4220, -122.0841), minutes * 60_000, reason)
        }
        runBlocking { events.forEach { AppGraph.guardRepository().createAbsenceEvent(it) } }

        tap("Reports")
        await("Total absences: 2")
        compose.onNodeWithText("Total time away: ${formatDuration(120 * 60_000)}").assertExists()
        compose.onNodeWithText("Longest absence: ${formatDuration(90 * 60_000)}").assertExists()
        compose.onNodeWithText("Average absence: ${formatDuration(60 * 60_000)}").assertExists()

        compose.onNodeWithText("Export CSV").performClick()
        await("Report exported to ", substring = true)
        compose.waitForIdle()

        // single() requires the export to have written exactly one file under the reports folder
        // of the external files dir.
        val file = File(app.getExternalFilesDir(null), "reports").listFiles()!!.single()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Expected rows come newest start first, so e1 then e0, with durations in whole minutes
        // (30, 90). A present reason is always wrapped in double quotes (e0's holds a comma), and
        // a null one becomes an empty last field.
        val rows = events.sortedByDescending { it.startTime }.map {
            "guard1,DAILY,${time.format(Date(it.startTime))},${time.format(Date(it.endTime!!))}," +
                "${it.duration!! / 60_000},${it.reason?.let { r -> "\"$r\"" } ?: ""}"
        }
        assertEquals(listOf("Guard,Period,Start,End,Duration (minutes),Reason") + rows, file.readLines())

        // The export opens a chooser wrapping an ACTION_SEND of text/csv whose stream is a content
        // URI under the app's FileProvider authority, ending in the file's name.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.lanletor.tracker.fileprovider", uri.authority)
        assertEquals(file.name, uri.lastPathSegment)
    }

    @Test
    fun settingsRunCleanupAndIntegrationSelfTest() {
        // A cleanup before any storage check frees nothing on this unchanged disk, not a negative amount.
        val db = AppGraph.database()
        assertEquals(0L, runBlocking { StorageManager(app, db.locationRecordDao(), db.absenceEventDao()).performCleanup() }.freedBytes)
        db.close()
        loginToDashboard()
        tapInDialog("Later")
        tap("Settings")
        await("Clean Up Old Data")
        compose.onNodeWithText("Used: 25.0%").assertExists()
        tap("Clean Up Old Data")
        await("Cleanup completed successfully. ", substring = true)

        tap("Run Integration Test")
        await("=== Summary ===")
        listOf("Basic Test: 6 passed, 0 failed", "Boundary Test: 2 passed, 0 failed", "✅ All tests passed!")
            .forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun resumePromptsForBatteryExemptionUntilGranted() {
        val title = "Battery Optimization"
        loginToDashboard()
        await(title)
        tapInDialog("Later")
        compose.waitForIdle()
        assertFalse(shows(title))

        val scenario = compose.activityRule.scenario
        // Going back to STARTED pauses the activity and RESUMED resumes it, so the resume check
        // runs again and, with the app still not exempt, shows the dialog once more.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        await(title)
        tapInDialog("Open Settings")
        compose.waitForIdle()
        assertFalse(shows(title))
        val settings = shadowOf(app).nextStartedActivity
        assertTrue(settings.action!!.startsWith("android.settings."))
        assertEquals("package:${app.packageName}", settings.dataString)

        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        shadowOf(power).setIgnoringBatteryOptimizations(app.packageName, true)
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        assertFalse(shows(title))
    }
}
