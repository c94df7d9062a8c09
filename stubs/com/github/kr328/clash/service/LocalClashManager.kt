// Stand-in for the clash engine's local manager (WatcherService creates it):
// the tunnel's state, the app's traffic totals, the proxy groups of the active profile's file (each uses its first
// proxy) and a configuration per slot, kept as a file in the engine's directory.
package com.github.kr328.clash.service

import android.content.Context
import android.net.TrafficStats
import android.os.Process
import android.os.SystemClock
import clash.shared.core.model.types.config.Slot
import clash.shared.core.model.types.data.Configuration
import clash.shared.core.model.types.data.ProxyGroup
import clash.shared.core.model.types.data.ProxyQuery
import clash.shared.core.model.types.data.ProxySort
import clash.shared.core.model.types.data.RunningStatus
import clash.shared.core.model.types.data.State
import com.github.kr328.clash.service.util.ProfileDirectories
import com.github.kr328.clash.service.remote.ClashListener
import com.github.kr328.clash.service.remote.ClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class LocalClashManager(context: Context) : ClashManager {
    private val context = context.applicationContext

    override fun getState() = State(StatusProvider.serviceRunning)

    override fun getUploadTotal() = upload.packed()

    override fun getDownloadTotal() = download.packed()

    override fun listGroups(all: Boolean) = groups().filterValues { all || it.isNotEmpty() }.keys.toList()

    override fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val proxies = groups()[name] ?: throw IllegalArgumentException("no group $name")
        val sorted = if (proxySort == ProxySort.Title) proxies.sorted() else proxies
        return ProxyGroup(name, sorted, proxies.firstOrNull() ?: "")
    }

    override fun getRunningStatus() = RunningStatus(StatusProvider.startTime)

    override fun getProfile() =
        ProfileStore(context).use { it.active() } ?: throw IllegalStateException("no active profile")

    override fun isSelected(group: String, name: String) = groups()[group]?.firstOrNull() == name

    override suspend fun refreshGroup(name: String) {
        val groups = withContext(Dispatchers.IO) { groups() }
        if (name !in groups) throw IllegalArgumentException("no group $name")
        listener?.onGroupChanged(name)
    }

    override suspend fun queryProxies(type: ProxyQuery.Type, query: String) {
        val groups = withContext(Dispatchers.IO) { groups() }
        val names = if (type == ProxyQuery.Type.Group) groups.keys.filter { it == query }
        else groups.filterValues { query in it }.keys
        names.forEach { listener?.onGroupChanged(it) }
    }

    override fun getConfiguration(slot: Slot) =
        Configuration(slotFile(slot).takeIf { it.exists() }?.readText() ?: "")

    override fun setConfiguration(slot: Slot, configuration: Configuration) =
        slotFile(slot).apply { parentFile?.mkdirs() }.writeText(configuration.content)

    override fun resetSlot(slot: Slot) {
        slotFile(slot).delete()
    }

    override fun setListener(listener: ClashListener?) {
        Companion.listener = listener
    }

    private fun slotFile(slot: Slot) = File(context.filesDir, "clash/slot-${slot.name}")

    /** The groups of the active profile's file (a file, or the first file in its directory). */
    private fun groups(): Map<String, List<String>> {
        val files = ProfileStore(context).use { it.active() }?.let { File(ProfileDirectories.imported(context), it.uuid.toString()) }
        return readGroups(files?.walk()?.firstOrNull { it.isFile })
    }

    /** The proxy-groups of a clash configuration in block style: `- name: X`, then `proxies:` as a list. */
    private fun readGroups(file: File?): Map<String, List<String>> {
        val groups = LinkedHashMap<String, MutableList<String>>()
        var inGroups = false
        var inProxies = false
        var group: MutableList<String>? = null
        file?.forEachLine { raw ->
            val line = raw.substringBefore(" #").trimEnd()
            val item = line.trim()
            when {
                item.isEmpty() -> {}
                !line[0].isWhitespace() && line[0] != '-' -> inGroups = item == "proxy-groups:"
                !inGroups -> {}
                item.startsWith("- name:") -> {
                    group = groups.getOrPut(unquote(item.substringAfter(':'))) { mutableListOf() }
                    inProxies = false
                }
                item.startsWith("proxies:") -> {
                    inProxies = true
                    item.substringAfter(':').trim().removeSurrounding("[", "]").split(',')
                        .map(::unquote).filter { it.isNotEmpty() }.let { group?.addAll(it) }
                }
                inProxies && item.startsWith("- ") -> group?.add(unquote(item.substring(2)))
                else -> inProxies = false
            }
        }
        return groups
    }

    private fun unquote(value: String) = value.trim().removeSurrounding("\"").removeSurrounding("'")

    /** The app's traffic in one direction, from the system's per-uid counters. */
    private class Meter(private val bytes: () -> Long) {
        private var total = -1L
        private var time = 0L

        @Synchronized
        fun packed(): Long {
            val now = SystemClock.elapsedRealtime()
            val current = bytes().coerceAtLeast(0)
            val rate = if (total < 0 || now <= time) 0 else (current - total).coerceAtLeast(0) * 1000 / (now - time)
            total = current
            time = now
            return pack(rate) shl 32 or pack(current)
        }

        /** Bits 30-31 the unit (bytes, KiB, MiB, GiB), the low 30 bits the count. */
        private fun pack(bytes: Long): Long {
            var count = bytes
            var unit = 0L
            while (count > 0x3FFFFFFF && unit < 3) {
                count /= 1024
                unit++
            }
            return unit shl 30 or count.coerceAtMost(0x3FFFFFFF)
        }
    }

    companion object {
        private val upload = Meter { TrafficStats.getUidTxBytes(Process.myUid()) }
        private val download = Meter { TrafficStats.getUidRxBytes(Process.myUid()) }

        @Volatile
        private var listener: ClashListener? = null
    }
}
