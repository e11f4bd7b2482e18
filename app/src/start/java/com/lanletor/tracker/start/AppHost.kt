package com.lanletor.tracker.start

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import stubkeystore.AndroidKeyStoreProvider
import stubserver.StubServer

/**
 * The host's part of a Robolectric run, before the app reaches its server or key store: a device
 * online through Wi-Fi with a disk under the app's files (32 GB of 4 KB blocks, a quarter used),
 * the device key store stand-in, the stub server, and the setting that points the app at it.
 */
object AppHost {
    const val BASE_URL_PROPERTY = "tracker.api.baseUrl"

    fun start(): StubServer {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        ShadowStatFs.registerStats(context.filesDir, 8_000_000, 6_000_000, 6_000_000)
        AndroidKeyStoreProvider.install()
        val server = StubServer.start(0)
        System.setProperty(BASE_URL_PROPERTY, server.baseUrl())
        return server
    }

    fun stop(server: StubServer) {
        server.stop()
        System.clearProperty(BASE_URL_PROPERTY)
    }
}
