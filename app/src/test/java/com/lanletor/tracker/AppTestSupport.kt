package com.lanletor.tracker

import android.Manifest
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.lanletor.tracker.di.DatabaseModule
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.domain.repository.GuardRepository
import com.lanletor.tracker.receiver.BootReceiver
import com.lanletor.tracker.service.GeofenceTransitionsIntentService
import com.lanletor.tracker.start.AppHost
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Starts the host's stand-ins (key store, stub server and the setting for it) around each test. */
class HostRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = AppHost.start()
    }

    override fun after() {
        AppHost.stop(server)
    }
}

/** The app's own objects, taken from the entry points its component fills. */
object AppGraph {
    val app: SecurityGuardApplication
        get() = ApplicationProvider.getApplicationContext()

    fun grantLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    fun guardRepository(): GuardRepository =
        Robolectric.buildIntentService(GeofenceTransitionsIntentService::class.java).create().get().guardRepository

    /** A broadcast other than BOOT_COMPLETED only injects the receiver. */
    fun authManager(): AuthenticationManager =
        BootReceiver().also { it.onReceive(app, Intent("test")) }.authManager

    /** A second Room instance on the app's database file, for reading what the app stored. */
    fun database() = DatabaseModule.provideSecurityGuardDatabase(app)

    const val PASSWORD = "alpha-2024"
}
