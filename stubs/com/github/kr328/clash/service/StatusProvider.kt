// Stand-in for the clash engine's status provider: whether the clash tunnel runs. WatcherService asks
// `StatusProvider.a_4.b()`.
package com.github.kr328.clash.service

class StatusProvider {
    companion object a_4 {
        /** When the clash tunnel started (elapsed realtime), 0 while it is stopped; the tunnel sets it. */
        @Volatile
        var startTime = 0L

        fun b() = startTime != 0L
    }
}
