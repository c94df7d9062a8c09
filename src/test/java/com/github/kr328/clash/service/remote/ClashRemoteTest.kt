/*
 * Sends calls through a proxy in front of a stub in front of a real implementation, so each call
 * crosses both layers and comes back. The first test uses a recording manager whose answers echo
 * their arguments, which shows that arguments and return values survive the crossing. The second
 * test drives the local profile manager through create, patch, commit and activation against the
 * Robolectric application's directories.
 */
package com.github.kr328.clash.service.remote

import app.clash.StatusUpdate
import clash.shared.core.model.types.config.Slot
import clash.shared.core.model.types.data.Configuration
import clash.shared.core.model.types.data.ProxyGroup
import clash.shared.core.model.types.data.ProxyQuery
import clash.shared.core.model.types.data.ProxySort
import clash.shared.core.model.types.data.RunningStatus
import clash.shared.core.model.types.data.State
import com.github.kr328.clash.service.LocalProfileManager
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.ProfileDirectories
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ClashRemoteTest {
    /**
     * Each answer is built from its inputs, and the suspend and setter methods append a line to
     * calls, so the assertions can tell whether arguments arrived intact and in what order.
     */
    private class Manager : ClashManager {
        val calls = mutableListOf<String>()
        var given: ClashListener? = null
        override fun getState() = State(true)
        /**
         * 0x1_40000002 is 5368709122, which needs more than 32 bits; cut to an int on the way, it
         * would come back as 1073741826.
         */
        override fun getUploadTotal() = 0x1_40000002L
        override fun getDownloadTotal() = 7L
        override fun listGroups(all: Boolean) = listOf("all=$all", "b")
        override fun getProxyGroup(name: String, proxySort: ProxySort) = ProxyGroup(name, listOf(proxySort.name), "x")
        override fun getRunningStatus() = RunningStatus(42)
        override fun getProfile() = Profile(UUID(1, 2), Profile.Type.File, "p", "s", 3, true)
        override fun isSelected(group: String, name: String) = group == "g" && name == "n"
        override suspend fun refreshGroup(name: String) {
            calls += "refresh $name"
        }

        override suspend fun queryProxies(type: ProxyQuery.Type, query: String) {
            calls += "query $type $query"
        }

        override fun getConfiguration(slot: Slot) = Configuration("of $slot")
        override fun setConfiguration(slot: Slot, configuration: Configuration) {
            calls += "set $slot ${configuration.content}"
        }

        override fun resetSlot(slot: Slot) {
            calls += "reset $slot"
        }

        override fun setListener(listener: ClashListener?) {
            given = listener
        }
    }

    @Test
    fun everyProxyCallReachesTheImplementationThroughTheStub() = runBlocking {
        val manager = Manager()
        val proxy = ClashManagerProxy(ClashManagerStub(manager))

        assertEquals(State(true), proxy.getState())
        assertEquals(0x1_40000002L, proxy.getUploadTotal())
        assertEquals(7L, proxy.getDownloadTotal())
        assertEquals(listOf("all=true", "b"), proxy.listGroups(true))
        assertEquals(ProxyGroup("g", listOf("Title"), "x"), proxy.getProxyGroup("g", ProxySort.Title))
        assertEquals(RunningStatus(42), proxy.getRunningStatus())
        assertEquals(manager.getProfile(), proxy.getProfile())
        assertTrue(proxy.isSelected("g", "n"))
        // Only the pair g and n is selected, so this call shows that the name argument reaches the
        // manager as well as the group.
        assertFalse(proxy.isSelected("g", "m"))
        assertEquals(Configuration("of Secondary"), proxy.getConfiguration(Slot.Secondary))
        proxy.setConfiguration(Slot.Secondary, Configuration("c"))
        proxy.resetSlot(Slot.Primary)
        proxy.refreshGroup("g")
        proxy.queryProxies(ProxyQuery.Type.Proxy, "p")
        // Inside runBlocking each call finishes before the next starts, so the recorded list must
        // keep the call order exactly.
        assertEquals(listOf("set Secondary c", "reset Primary", "refresh g", "query Proxy p"), manager.calls)

        val heard = mutableListOf<String>()
        val listener = object : ClashListener {
            override fun onGroupChanged(name: String) {
                heard += name
            }
        }
        proxy.setListener(listener)
        // The manager receives a different object from the one passed in, yet calling it reaches
        // the test's listener, so the listener crosses as a forwarding wrapper.
        assertNotSame(listener, manager.given)
        manager.given!!.onGroupChanged("g")
        assertEquals(listOf("g"), heard)
        proxy.setListener(null)
        assertNull(manager.given)
    }

    @Test
    fun profileCreatedPatchedCommittedAndSetActiveIsTheActiveOne() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val proxy = IProfileManagerProxy(ProfileManagerStub(LocalProfileManager(context)))

        val uuid = proxy.create(Profile.Type.File, "first", "")
        // The config goes into the pending directory under the new id before commit, and the later
        // checks expect it moved into the imported directory.
        File(ProfileDirectories.pending(context), "$uuid/config.yaml").writeText("mode: rule\n")
        proxy.patch(uuid, "second", "", 0)
        val updates = mutableListOf<StatusUpdate>()
        proxy.commit(uuid, object : ProfileProcessing {
            override fun updateStatus(status: StatusUpdate) {
                updates += status
            }
        })
        proxy.setActive(proxy.queryByUUID(uuid)!!)

        val active = proxy.queryActive()!!
        assertEquals(uuid, active.uuid)
        assertEquals("second", active.name)
        // Commit must report exactly one status, StatusUpdate(1, 1), to the processing callback.
        assertEquals(listOf(StatusUpdate(1, 1)), updates)
        assertEquals("mode: rule\n", File(ProfileDirectories.imported(context), "$uuid/config.yaml").readText())
        assertFalse(File(ProfileDirectories.pending(context), "$uuid").exists())
        // patch is a suspend call, so it needs its own runBlocking inside this plain lambda; an
        // unknown id must still fail with IllegalArgumentException after crossing the stub.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { proxy.patch(UUID.randomUUID(), "", "", 0) } }
        // The function body is the value of runBlocking, and JUnit 4 runs only void test methods;
        // without this line the block would return the exception from assertThrows.
        Unit
    }
}
