package com.lanratix.android.connect

import app.settings.StringDecoder
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import lib.core.base.model.VpnServer

/**
 * The main screen's ping job: each server's round trip in milliseconds, -1 when it does not answer, in the records that
 * RecordParser reads ("id", separator, milliseconds).
 */
object ServerPinger {
    private const val TIMEOUT_MS = 3000

    /**
     * All servers are pinged at once on the IO dispatcher. awaitAll keeps the servers' order in
     * the results.
     */
    suspend fun ping(servers: List<VpnServer>): List<String> = withContext(Dispatchers.IO) {
        servers.map { server -> async { server.id + StringDecoder.decode("XFo=") + ping(server.host) } }.awaitAll()
    }

    private fun ping(host: String): Long = try {
        val start = System.nanoTime()
        // The time includes the name lookup and is truncated to whole ms, so 42.9 ms gives 42. An
        // unreachable host or an IOException gives -1.
        if (InetAddress.getByName(host).isReachable(TIMEOUT_MS)) (System.nanoTime() - start) / 1_000_000 else -1
    } catch (e: IOException) {
        -1
    }
}
