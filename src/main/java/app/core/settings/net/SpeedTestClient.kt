package app.core.settings.net

import app.remote.ConfigClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.app.base.model.Profile

/** The config fetch of the profile loader, as a suspend call over ConfigClient. */
object SpeedTestClient {

    /** The config from [server] (when given) or else the first of [servers] that answers; null if none does. */
    suspend fun fetch(server: String, servers: List<String>): Profile? = withContext(Dispatchers.IO) {
        // server goes first. Empty strings are dropped, and if none is left fetchConfig tries
        // nothing and answers null.
        val addresses = (listOf(server) + servers).filter { it.isNotEmpty() }
        // keep is false, so the stored config is not replaced.
        ConfigClient.getInstance().fetchConfig(addresses.toTypedArray(), false, false)
    }
}
