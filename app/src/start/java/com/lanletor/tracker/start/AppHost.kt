package com.lanletor.tracker.start

import stubkeystore.AndroidKeyStoreProvider
import stubserver.StubServer

/**
 * The host's part of a Robolectric run, before the app reaches its server or key store: the
 * device key store stand-in, the stub server, and the setting that points the app at it.
 */
object AppHost {
    const val BASE_URL_PROPERTY = "tracker.api.baseUrl"

    fun start(): StubServer {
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
