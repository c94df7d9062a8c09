// Stand-in for the clash engine's status provider: whether the clash tunnel runs. WatcherService asks
// `StatusProvider.Companion.getServiceRunning()`.
package com.github.kr328.clash.service

class StatusProvider {
    companion object {
        /** When the clash tunnel started (elapsed realtime), 0 while it is stopped; the tunnel sets it. */
        @Volatile
        var startTime = 0L

        val serviceRunning get() = startTime != 0L
    }
}
