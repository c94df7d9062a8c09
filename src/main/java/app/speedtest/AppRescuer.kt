/*
 * Fetches a Profile from a domain URL and falls back to a list of stub URLs. The domain fetch
 * starts first, stubs are tried one at a time in list order only after it yields null, and the
 * first non-null Profile is returned.
 */
package app.speedtest

import app.remote.ConfigClient
import lib.app.base.model.Profile
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppRescuer {

    suspend fun doRescueApp(domainUrl: String, stubUrls: List<String>?): Profile? = coroutineScope {
        val domianResJob = async {
            ConfigClient.getInstance().fetchConfig(arrayOf(domainUrl), true, false)
        }
        if (stubUrls.isNullOrEmpty()) {
            return@coroutineScope domianResJob.await()
        }
        val atomicInt = AtomicInteger(0)
        var successSvg: Profile? = null
        var breakFlag = false
        for (url in stubUrls) {
            if (breakFlag) {
                break
            }
            // Suspends only on the first pass; later passes reuse the finished, null result.
            val domainRes: Profile? = domianResJob.await()
            if (domainRes != null) {
                breakFlag = true
                successSvg = domainRes
                break
            }
            // Runs each stub fetch to completion before the next pass; e.g. stubs [a, b, c] where
            // a yields null and b a Profile return b's Profile, and c is never fetched.
            withContext(Dispatchers.IO) {
                atomicInt.incrementAndGet()
                val profile = ConfigClient.getInstance().fetchConfig(arrayOf(url), true, false)
                atomicInt.decrementAndGet()
                if (profile != null) {
                    breakFlag = true
                    successSvg = profile
                }
                profile
            }
            // wait while too many stub requests are in flight
            while (atomicInt.get() >= 10) {
                delay(1000L)
            }
        }
        // Null when the domain fetch and every stub fetch returned null.
        return@coroutineScope successSvg
    }
}
