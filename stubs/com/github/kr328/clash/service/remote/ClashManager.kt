// Stand-in for the clash engine's manager interface, the one that ClashManagerStub serves and ClashManagerProxy calls.
package com.github.kr328.clash.service.remote

import clash.shared.core.model.types.config.Slot
import clash.shared.core.model.types.data.Configuration
import clash.shared.core.model.types.data.ProxyGroup
import clash.shared.core.model.types.data.ProxyQuery
import clash.shared.core.model.types.data.ProxySort
import clash.shared.core.model.types.data.RunningStatus
import clash.shared.core.model.types.data.State
import com.github.kr328.clash.service.model.Profile

interface ClashManager {
    fun getState(): State

    /** Traffic sent: high 32 bits the rate per second, low 32 bits the total, each packed as FileSizes reads it. */
    fun getUploadTotal(): Long

    /** Traffic received, packed as getUploadTotal. */
    fun getDownloadTotal(): Long
    fun listGroups(all: Boolean): List<String>
    fun getProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    fun getRunningStatus(): RunningStatus
    fun getProfile(): Profile
    fun isSelected(group: String, name: String): Boolean
    suspend fun refreshGroup(name: String)
    suspend fun queryProxies(type: ProxyQuery.Type, query: String)
    fun getConfiguration(slot: Slot): Configuration
    fun setConfiguration(slot: Slot, configuration: Configuration)
    fun resetSlot(slot: Slot)
    fun setListener(listener: ClashListener?)
}

/** Told by the manager when a proxy group of the active profile was read anew. */
interface ClashListener {
    fun onGroupChanged(name: String)
}
