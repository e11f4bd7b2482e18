package com.lanletor.tracker.start

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubkeystore.AndroidKeyStoreProvider
import stubserver.StubServer

/**
 * The host's part of a Robolectric run, before the app reaches its server or key store: a device
 * online through Wi-Fi, the device key store stand-in, the stub server, and the setting that
 * points the app at it.
 */
object AppHost {
    const val BASE_URL_PROPERTY = "tracker.api.baseUrl"

    fun start(): StubServer {
        val connectivity = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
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
